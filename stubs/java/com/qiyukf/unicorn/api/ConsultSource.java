package com.qiyukf.unicorn.api;

/** Stand-in for Qiyu's ConsultSource: where a customer-service chat was opened from. */
public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;
    public long faqGroupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
