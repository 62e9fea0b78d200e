/*
 * Carries a message plus name, city, zip and phone strings, taken by the constructor in that
 * order; the class has no setters, so the values stay as constructed.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.mvp.usecase.ClearUseCase;

/**
 * 承载四要素响应
 */
public class QuadResponse extends ClearUseCase.StringResponse {
    private String name;
    private String city;
    private String zip;
    private String phone;

    public QuadResponse(String message, String name, String city, String zip, String phone){
        super(message);
        this.name = name;
        this.city = city;
        this.zip = zip;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }
}
