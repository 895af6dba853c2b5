package com.dalbelia.utils;

/**
 * Here, we defined some useful units, which can be change between dip, dp, sp and pixels.
 *
 */
public class DipUtil {
	
	 /**
     * dip to pixel
     * @param dip dip value
     * @return pixel
     */
    public static int dipToPixels(float dip) {
       // Adding 0.5 before the int cast rounds to nearest for non-negative input; e.g. 3 dip at
       // density 1.5 gives 4.5 + 0.5 = 5 pixels.
       return (int) (dip * Screen.getInstance().density + 0.5f);
    }
 
    /**
     * pixel to dip
     * @param pixels pixel value
     * @return dip
     */
    public static int pixelsToDip(float pixels) {
       // Same rounding in reverse: 5 pixels at density 1.5 gives 3.
       return (int) (pixels / Screen.getInstance().density + 0.5f);
    }
 
    /**
     * scale independent pixel to pixel
     * @param sp sp value
     * @return pixel
     */
    public static int spToPixels(float sp) {
       return (int) (sp * Screen.getInstance().scaledDensity + 0.5f);
    }
 
    /**
     * pixel to scale independent pixel
     * @param pixels pixel value
     * @return scale independent pixel
     */
    public static int pixelsToSp(float pixels) {
       return (int) (pixels / Screen.getInstance().scaledDensity + 0.5f);
    }
}
