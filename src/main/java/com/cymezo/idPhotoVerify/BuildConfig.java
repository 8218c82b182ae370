package com.cymezo.idPhotoVerify;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    
    public static final String APPLICATION_ID = "com.cymezo.PrettyIdPhoto";
    
    public static final String BUILD_TYPE = "release";
    
    /** prettySougou */
    public static final String FLAVOR = "prettySougou";
    
    public static final int VERSION_CODE = 110;
    
    /** 1.1.0 */
    public static final String VERSION_NAME = "1.1.0";
    
    public static final String FLAVOR_PRETTY = "pretty";
    
    public static final String FLAVOR_SOUGOU = "sougou";

    public static final String API_BASE_URL = "https://backend.example/api/V2/";
    public static final String IDP_BASE_URL = "https://images.example/ipd/";
}
