package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.core.model.RequestEntity;

/**
 * A goods delivery that failed and is to be sent again: the delivery URL, the signed request,
 * the name of the file it is saved in, and how many times it has been retried. Stored as JSON
 * through Gson (PurchaseFileUtils).
 */
public class ResupplyPurchaseInfo {

    private String url;

    private String fileName;

    private RequestEntity purchaseRequestEntity;

    /**
     * Starts at 0 and only grows.
     */
    private int retryTime;

    /**
     * Lets Gson build the object before filling its fields.
     */
    public ResupplyPurchaseInfo() {
    }

    public ResupplyPurchaseInfo(String url, String fileName, RequestEntity purchaseRequestEntity) {
        this.url = url;
        this.fileName = fileName;
        this.purchaseRequestEntity = purchaseRequestEntity;
        this.retryTime = 0;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public RequestEntity getPurchaseRequestEntity() {
        return purchaseRequestEntity;
    }

    public int getRetryTime() {
        return retryTime;
    }

    /**
     * Counts one more attempt.
     */
    public synchronized void setRetry() {
        // synchronized so that two threads counting at once both count.
        retryTime++;
    }
}
