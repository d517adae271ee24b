/*
 * Extends OrderActionRequest with a split method, a nullable bill count, an amounts list and a
 * string-to-integer assignments map. All keys except bill_count use the Java names.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class SplitOrderRequest extends OrderActionRequest {
  public String method;
  @SerializedName("bill_count") public Integer billCount;
  public List<BigDecimal> amounts;
  public Map<String, Integer> assignments;
}
