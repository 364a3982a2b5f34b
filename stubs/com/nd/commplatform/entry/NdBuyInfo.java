// Stand-in for the 91 platform SDK's order: the setters the activities call, and the order as text.
package com.nd.commplatform.entry;

public class NdBuyInfo {
    private String serial;
    private String productId;
    private String productName;
    private double productPrice;
    private int count;
    private String payDescription;

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    @Override
    public String toString() {
        return "serial=" + serial + " productId=" + productId + " productName=" + productName
                + " productPrice=" + productPrice + " count=" + count + " payDescription=" + payDescription;
    }
}
