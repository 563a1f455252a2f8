package com.example.paysdk.base;

/**
 * History of fragments kept as a stack. openMode takes the MODE_ constants defined in
 * StackFragmentActivity.
 */
public interface StackFragment {

    /**
     * 打开一个Fragment
     * @param baseFragment
     */
    void openFragment(BaseFragment baseFragment);

    /**
     * 打开一个Fragment
     * @param baseFragment
     * @param openMode
     */
    void openFragment(BaseFragment baseFragment, int openMode);

    /**
     * 清除历史记录
     */
    void clearHistory();

    /**
     * @return 历史栈的大小
     */
    int fragmentSize();

    /**
     * 返回到上一个状态
     * @return 是否成功返回，已到顶部时为false
     */
    boolean back();

    /**
     * 返回到之前的某一个记录
     * @param fragment 历史记录
     * @return 是否找到该记录
     */
    boolean back(BaseFragment fragment);

    /**
     * 获取一个Fragment的上一个记录
     * @param fragment
     */
    BaseFragment last(BaseFragment fragment);

}
