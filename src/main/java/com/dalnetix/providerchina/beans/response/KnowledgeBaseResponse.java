/*
 * One knowledge-base entry: the name to list and its url.
 */
package com.dalnetix.providerchina.beans.response;

public class KnowledgeBaseResponse {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
