/*
 * Gson model of one product: the ids and names of the product and its type, five flags and a tax.
 * Every field has a getter and a setter and every one is boxed, so any of them can be null when
 * the object is built by hand or read from JSON without that key.
 */
package es.caldevel.controlacceso.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductsData {

    @SerializedName("productId")
    @Expose
    private Integer productId;
    @SerializedName("productName")
    @Expose
    private String productName;
    @SerializedName("productTypeId")
    @Expose
    private Integer productTypeId;
    @SerializedName("productTypeName")
    @Expose
    private String productTypeName;
    /**
     * isTicket, isPackage, isActive, isImportant and notIncludeInPriceSummary are Boolean, not
     * boolean, so a caller must check for null before using one in a condition.
     */
    @SerializedName("isTicket")
    @Expose
    private Boolean isTicket;
    @SerializedName("isPackage")
    @Expose
    private Boolean isPackage;
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;
    @SerializedName("isImportant")
    @Expose
    private Boolean isImportant;
    @SerializedName("notIncludeInPriceSummary")
    @Expose
    private Boolean notIncludeInPriceSummary;
    /**
     * Double, so tax holds whatever number the JSON carries; no range or unit is checked here.
     */
    @SerializedName("tax")
    @Expose
    private Double tax;

    public Integer getProductId() {
        return productId;
    }

    /**
     * Setters store the value as given, with no checks.
     */
    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(Integer productTypeId) {
        this.productTypeId = productTypeId;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public Boolean getIsTicket() {
        return isTicket;
    }

    public void setIsTicket(Boolean isTicket) {
        this.isTicket = isTicket;
    }

    public Boolean getIsPackage() {
        return isPackage;
    }

    public void setIsPackage(Boolean isPackage) {
        this.isPackage = isPackage;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Boolean getIsImportant() {
        return isImportant;
    }

    public void setIsImportant(Boolean isImportant) {
        this.isImportant = isImportant;
    }

    public Boolean getNotIncludeInPriceSummary() {
        return notIncludeInPriceSummary;
    }

    public void setNotIncludeInPriceSummary(Boolean notIncludeInPriceSummary) {
        this.notIncludeInPriceSummary = notIncludeInPriceSummary;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

}
