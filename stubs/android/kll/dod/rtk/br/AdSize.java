// Stand-in for the ad SDK's banner size: only the sizes the app names.
package kll.dod.rtk.br;

public class AdSize {

	public static final AdSize FIT_SCREEN = new AdSize();
	public static final AdSize SIZE_320x50 = new AdSize();
}
