package com.ixleria.core.alerts;

/**
 * A product that alerts can be filtered by. Filters sort by name, then id; two with the same name
 * and id are the same filter.
 */
public class ProductFilter implements Comparable<ProductFilter> {

    private int productId;
    private String productName;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public int compareTo(ProductFilter other) {
        // Name first, case-sensitive, so "Zeta" sorts before "alpha". The id breaks ties.
        int byName = productName.compareTo(other.productName);
        return byName != 0 ? byName : Integer.compare(productId, other.productId);
    }
}
