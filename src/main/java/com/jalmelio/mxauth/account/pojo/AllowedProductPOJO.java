/*
 * Wraps a list of AllowedProduct entries as one response object.
 */
package com.jalmelio.mxauth.account.pojo;

import com.jalmelio.mxauth.account.entity.AllowedProduct;

import java.util.List;

public class AllowedProductPOJO {

    public List<AllowedProduct> list;

}
