/*
 * Builds the Gson reply for a payment-method listing. success copies each
 * PaymentMethodCatalog.Method into a PaymentMethod, in list order, under code 200, while error
 * sets only the given code and message. The nested PaymentMethod constructor is package-private,
 * so only code in this package creates entries.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.order.PaymentMethodCatalog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class PaymentMethodsResponse {
  public int code;
  public String message;
  @SerializedName("payment_methods")
  public List<PaymentMethod> paymentMethods = new ArrayList<>();

  /**
   * A null methods list throws NullPointerException in the for loop. An empty list yields an empty
   * payment_methods array.
   */
  public static PaymentMethodsResponse success(List<PaymentMethodCatalog.Method> methods) {
    PaymentMethodsResponse response = new PaymentMethodsResponse();
    response.code = 200;
    response.message = "success";
    for (PaymentMethodCatalog.Method method : methods) {
      response.paymentMethods.add(new PaymentMethod(method));
    }
    return response;
  }

  /**
   * The list keeps its empty initializer, so an error reply still serializes payment_methods as []
   * rather than omitting it.
   */
  public static PaymentMethodsResponse error(int code, String message) {
    PaymentMethodsResponse response = new PaymentMethodsResponse();
    response.code = code;
    response.message = message;
    return response;
  }

  public static final class PaymentMethod {
    public String id;
    public String name;
    @SerializedName("payment_type")
    public String paymentType;
    public boolean available;
    @SerializedName("payment_gateway")
    public boolean paymentGateway;
    @SerializedName("surcharge_rate")
    public BigDecimal surchargeRate;
    @SerializedName("unavailable_reason")
    public String unavailableReason;

    PaymentMethod(PaymentMethodCatalog.Method method) {
      id = method.id;
      name = method.name;
      paymentType = method.paymentType;
      available = method.available;
      // The catalog's gateway field is published under the key payment_gateway.
      paymentGateway = method.gateway;
      surchargeRate = method.surchargeRate;
      unavailableReason = method.unavailableReason;
    }
  }
}
