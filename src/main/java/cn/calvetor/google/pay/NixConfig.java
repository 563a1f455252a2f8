/*
 * Global debug switch; when true, billing code writes debug logs.
 */
package cn.calvetor.google.pay;

public class NixConfig {
	public static boolean DEBUG;
}
