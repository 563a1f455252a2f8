/*
 * Concrete floating button made of a draggable handle image and a menu panel with pay, share and
 * activity buttons, which start hidden, plus a hide button. A quick tap on the handle toggles the
 * menu, and an open menu closes itself after HIDE_DELAY through a handler message. Dragging moves
 * the window; on release it snaps to the nearer horizontal edge, and the handle is re-added on
 * that side. isLastStart and isLastShow remember the side and the menu state, so later redraws
 * keep them. Each button click first asks windowListener.onThirdPayClick, which can veto the
 * action.
 */
package com.torvidor.common.floatwindow;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidor.common.R;
import com.torvidor.common.app.HaiYouShowUtils;
import com.torvidor.common.app.WalletConfig;

public class FloatWindow122 extends FloatWindow {

    /**
     * True when the handle sits at the left edge.
     */
    private boolean isLastStart;
    /**
     * True while the menu panel is open; the handle then shows flowicon instead of an edge arrow.
     */
    private boolean isLastShow;

    private View framePlaceholder;
    private ImageView viewMove;

    private float mTouchStartX ,mTouchStartY;

    private TextView btn_pay,btn_share,btn_activity;

    private FloatPayListener floatPayListener;

    private FloatShareListener floatShareListener;

    public void setFloatPayListener(FloatPayListener floatPayListener) {
        this.floatPayListener = floatPayListener;
    }

    public void setFloatShareListener(FloatShareListener floatShareListener) {
        this.floatShareListener = floatShareListener;
    }

    /**
     * Milliseconds an opened menu stays visible without interaction.
     */
    private static final int HIDE_DELAY = 5000;
    private static final int WHAT_HIDE_FLOAT = 33;

    /**
     * On timeout, closes the menu and redraws the handle for the current side. Every message is
     * reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch ( msg.what ) {

            case WHAT_HIDE_FLOAT:
                hideNormal();
                updateView(isLastStart,isLastShow);
                break;

        }
        return true;
    }

    @Override
    public boolean show(Activity activity) {
        boolean viewBuilt = super.show(activity);
        if (!viewBuilt){
            floatView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.walletpay_float_122, null, false);
            viewMove = floatView.findViewById(R.id.walletpay_img_move);
            framePlaceholder = floatView.findViewById(R.id.walletpay_menu);
            btn_pay = floatView.findViewById(R.id.walletpay_float_payment);
            btn_pay.setOnClickListener(this);
            btn_pay.setVisibility(View.GONE);
            btn_share = floatView.findViewById(R.id.walletpay_float_share);
            btn_share.setOnClickListener(this);
            btn_share.setVisibility(View.GONE);
            btn_activity = floatView.findViewById(R.id.walletpay_float_activity);
            btn_activity.setOnClickListener(this);
            btn_activity.setVisibility(View.GONE);

            floatView.findViewById(R.id.walletpay_float_hide).setOnClickListener(this);
            viewMove.setOnTouchListener(this);
            // isLastStart starts false, so the first layout puts the handle on the left, matching
            // params.x = 0.
            updateView(!isLastStart,false);
            return super.show(activity);
        }

        return viewBuilt;
    }

    /**
     * Stores the side and state, then posts the change so it runs on the view's queue.
     */
    private void updateView(final boolean isLeft, final boolean isShow){
        try {
            isLastStart = isLeft;
            isLastShow = isShow;
            floatView.post(new Runnable() {
                @Override
                public void run() {
                    // The handle is removed and re-added as the first child on the left or the
                    // last child on the right, so it stays at the outer edge.
                    floatView.removeView(viewMove);
                    if (!isShow)
                        viewMove.setImageResource(isLeft ? R.mipmap.wallet_pay_float_left : R.mipmap.wallet_pay_float_right);
                    else
                        viewMove.setImageResource(R.mipmap.flowicon);

                    if (isLeft) floatView.addView(viewMove, 0);
                    else floatView.addView(viewMove);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Switches the handle to flowicon straight away when a touch starts.
     */
    public void upDataView(){
        try {
            viewMove.setImageResource(R.mipmap.flowicon);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( id == R.id.walletpay_float_payment ) {
            hideNormal();
            updateView(isLastStart,isLastShow);
            String url = null;
            if (windowListener!=null)url = windowListener.onThirdPayClick(FloatUtils.FLOATBUTTON_TOPUP);
            if (url==null||!url.equals(FloatUtils.FLOATBUTTON_NOTOPEN)){
                if (floatPayListener!=null)floatPayListener.clickPay(activity,url);
            }
        }else if ( id == R.id.walletpay_float_hide ) {
            // Removes the overlay but keeps floatView, so a later show re-attaches the same view.
            dismiss();
        }else if (id == R.id.walletpay_float_share){
            hideNormal();
            String url = null;
            if (windowListener!=null)url = windowListener.onThirdPayClick(FloatUtils.FLOATBUTTON_SHARE);
            if (url==null||!url.equals(FloatUtils.FLOATBUTTON_NOTOPEN)){
                if (floatShareListener!=null)floatShareListener.clickShare();
            }
        }else if (id == R.id.walletpay_float_activity){
            hideNormal();
            updateView(isLastStart,isLastShow);
            String url = null;
            if (windowListener!=null)url = windowListener.onThirdPayClick(FloatUtils.FLOATBUTTON_ACTIVITY);
            if (url==null||!url.equals(FloatUtils.FLOATBUTTON_NOTOPEN)) {
                HaiYouShowUtils.getInstance().toWebView(activity);
            }
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        hideNormal();
    }

    /**
     * Cancels timers first; the dismiss guard turns repeated calls, or calls before attach, into
     * no-ops.
     */
    public void dismiss(){
        super.dismiss();
        if ( !dismiss && manager != null && floatView != null ) {
            dismiss = true;
            try {
                manager.removeViewImmediate(floatView);
                if (windowListener!=null)windowListener.onWindowDismiss();
            }catch (Exception e){
                if(WalletConfig.DEBUG)e.printStackTrace();
            }
        }
    }

    @Override
    public void update(boolean hasPay, String type) {
        super.update(hasPay,type);
        if(windowListener!=null)windowListener.onThirdPayChange(type, hasPay);
        if ( floatView != null ){
            switch (type){
                case FloatUtils.FLOATBUTTON_TOPUP:
                    if ( btn_pay != null ) btn_pay.setVisibility( hasPay ? View.VISIBLE : View.GONE );
                    break;
                case FloatUtils.FLOATBUTTON_ACTIVITY:
                    if (btn_activity != null) btn_activity.setVisibility(hasPay ? View.VISIBLE : View.GONE);
                    break;
                case FloatUtils.FLOATBUTTON_SHARE:
                    if (btn_share != null) btn_share.setVisibility(hasPay ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * Opens the menu and schedules it to close after 5000 ms.
     */
    private void showNormal(){
        isLastShow = true;
        framePlaceholder.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(WHAT_HIDE_FLOAT,HIDE_DELAY);
    }

    /**
     * Cancels a pending close so a stale timer can't fire, then hides the panel on the view's
     * queue.
     */
    private void hideNormal(){
        try{
            isLastShow = false;
            handler.removeMessages(WHAT_HIDE_FLOAT);
            framePlaceholder.post(new Runnable() {
                @Override
                public void run() {
                    framePlaceholder.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Raw coordinates of the previous event, used for the drag threshold.
     */
    private float lastX;
    private float lastY;
    private long downTime;
    private boolean isMove;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float rawX = event.getRawX();
        // Subtracting statusHeight puts the touch y in the same frame as params.y.
        float rawY = event.getRawY() - statusHeight;
        switch ( event.getAction() ) {

            // Holding a finger down cancels the auto-close; the offset inside the handle keeps the
            // drag from jumping.
            case MotionEvent.ACTION_DOWN: {
                upDataView();
                handler.removeMessages(WHAT_HIDE_FLOAT);
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                isMove = false;
                downTime = System.currentTimeMillis();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A touch that never moved and lasted under 400 ms counts as a tap and toggles the
                // menu.
                if ( !isMove && System.currentTimeMillis() - downTime < 400 ) {
                    if (framePlaceholder.getVisibility()== View.VISIBLE){
                        hideNormal();
                    }else {
                        showNormal();
                    }
                }
                // Snaps to the nearer edge: on a 1080 px wide screen, x=300 becomes 0, which is
                // left, and x=700 becomes 1080, which is right.
                boolean isLeft = params.x < screenPoint.x / 2;
                params.x = isLeft ? 0 : screenPoint.x;
                params.y = (int) (rawY - mTouchStartY);
                manager.updateViewLayout(floatView, params);
                updateView(isLeft,isLastShow);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                //区分是不是在活动状态下
                if ( !isMove ) {
                    if ( Math.abs((int) (lastX - rawX)) <= 5 && Math.abs((int) (lastY - rawY)) <= 5 ) {
                        break;
                    }
                    isMove = true;
                }
                float moveX = rawX - mTouchStartX;
                float moveY = rawY - mTouchStartY;
                // Clamped so the window is never placed at a negative offset.
                params.x = (int) (moveX > 0 ? moveX : 0);
                params.y = (int) (moveY > 0 ? moveY : 0);
                manager.updateViewLayout(floatView, params);
                // Dragging closes an open menu.
                if (isLastShow){
                    hideNormal();
                }
                break;
            }
        }
        // Updated after every action, so the threshold always compares consecutive events.
        lastX = rawX;
        lastY = rawY;
        // Every touch is consumed so the handle never passes it on.
        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
