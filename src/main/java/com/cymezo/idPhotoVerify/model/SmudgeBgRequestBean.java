/*
 * Body of makeChangBgPhoto: a plain bean whose fields start null and false.
 */
package com.cymezo.idPhotoVerify.model;

/** The background-change request: the mask and original photo keys, and whether beauty is on. */
public class SmudgeBgRequestBean {
    /**
     * When Gson writes this bean, the field names become the JSON keys, not the accessor names, so
     * renaming a field changes the request.
     */
    private String mask_key;
    private String original_key;
    private boolean is_fair;

    public String getMask_key() {
        return mask_key;
    }

    public void setMask_key(String mask_key) {
        this.mask_key = mask_key;
    }

    public String getOriginal_key() {
        return original_key;
    }

    public void setOriginal_key(String original_key) {
        this.original_key = original_key;
    }

    public boolean is_fair() {
        return is_fair;
    }

    public void set_fair(boolean is_fair) {
        this.is_fair = is_fair;
    }
}
