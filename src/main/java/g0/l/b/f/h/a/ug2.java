package g0.l.b.f.h.a;

public final class ug2 implements hy1 {
    public static final hy1 a_5 = new ug2();

    /**
     * Returns true only for codes 0 to 10, the ones that map to a format. Negative codes and codes
     * above 10 return false. The mapped value itself is discarded; only whether one exists
     * matters, so a new format needs a new case here.
     */
    @Override
    public final boolean z(int adFormat) {
        sf2.a format;
        switch (adFormat) {
            case 0:
                format = sf2.a.AD_FORMAT_TYPE_UNSPECIFIED;
                break;
            case 1:
                format = sf2.a.BANNER;
                break;
            case 2:
                format = sf2.a.INTERSTITIAL;
                break;
            case 3:
                format = sf2.a.NATIVE_EXPRESS;
                break;
            case 4:
                format = sf2.a.NATIVE_CONTENT;
                break;
            case 5:
                format = sf2.a.NATIVE_APP_INSTALL;
                break;
            case 6:
                format = sf2.a.NATIVE_CUSTOM_TEMPLATE;
                break;
            case 7:
                format = sf2.a.DFP_BANNER;
                break;
            case 8:
                format = sf2.a.DFP_INTERSTITIAL;
                break;
            case 9:
                format = sf2.a.REWARD_BASED_VIDEO_AD;
                break;
            case 10:
                format = sf2.a.BANNER_SEARCH_ADS;
                break;
            default:
                format = null;
                break;
        }
        return format != null;
    }
}
