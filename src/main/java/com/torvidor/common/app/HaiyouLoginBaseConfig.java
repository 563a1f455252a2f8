package com.torvidor.common.app;

/**
 * 配置信息
 */
public class HaiyouLoginBaseConfig extends WalletConfig{

}
