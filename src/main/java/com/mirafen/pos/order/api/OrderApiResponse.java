/*
 * Common response envelope for order endpoints, filled by static factories that set only the
 * fields each outcome needs and leave the rest at Java defaults. code carries an HTTP-style
 * status: 201, 200, 409 or a caller-chosen value. The created, applied and idempotentReplay flags
 * tell a first application apart from a repeated request. search builds on list, and conflict
 * builds on error.
 */
package com.mirafen.pos.order.api;

import com.google.gson.annotations.SerializedName;
import com.mirafen.pos.order.OrderService;

import java.util.List;

public class OrderApiResponse {
    public int code;
    public String message;
    public boolean created;
    public boolean applied;
    @SerializedName("idempotent_replay")
    public boolean idempotentReplay;
    public OrderSnapshot order;
    public List<OrderSnapshot> orders;
    public int page;
    @SerializedName("page_size")
    public int pageSize;
    public int total;
    @SerializedName("total_pages")
    public int totalPages;
    @SerializedName("effective_start_at")
    public String effectiveStartAt;
    @SerializedName("effective_end_at")
    public String effectiveEndAt;
    @SerializedName("default_range_days")
    public int defaultRangeDays;
    @SerializedName("current_accounting_date")
    public String currentAccountingDate;

    /**
     * With created true the result is 201 and "created", with applied set. With created false the
     * call counts as a replay: 200 and "success", applied false, idempotentReplay true.
     */
    public static OrderApiResponse success(OrderSnapshot order, boolean created) {
        OrderApiResponse response = new OrderApiResponse();
        response.code = created ? 201 : 200;
        response.message = created ? "created" : "success";
        response.created = created;
        response.applied = created;
        response.idempotentReplay = !created;
        response.order = order;
        return response;
    }

    /**
     * Always 200 and never sets created. When applied is false the change had already been applied
     * earlier, so the message becomes "idempotent replay" and idempotentReplay is true.
     */
    public static OrderApiResponse updated(OrderSnapshot order, boolean applied) {
        OrderApiResponse response = new OrderApiResponse();
        response.code = 200;
        response.message = applied ? "updated" : "idempotent replay";
        response.applied = applied;
        response.idempotentReplay = !applied;
        response.order = order;
        return response;
    }

    public static OrderApiResponse list(List<OrderSnapshot> orders) {
        OrderApiResponse response = new OrderApiResponse();
        response.code = 200;
        response.message = "success";
        response.orders = orders;
        return response;
    }

    /**
     * Starts from list and copies the paging totals and effective date range from the service
     * result. currentAccountingDate is not set here and stays null.
     */
    public static OrderApiResponse search(OrderService.SearchResult result) {
        OrderApiResponse response = list(result.orders);
        response.page = result.page;
        response.pageSize = result.pageSize;
        response.total = result.total;
        response.totalPages = result.totalPages;
        response.effectiveStartAt = result.effectiveStartAt;
        response.effectiveEndAt = result.effectiveEndAt;
        response.defaultRangeDays = result.defaultRangeDays;
        return response;
    }

    /**
     * Builds on error with code 409 and attaches an order, so the caller gets an order snapshot
     * together with the conflict message.
     */
    public static OrderApiResponse conflict(String message, OrderSnapshot order) {
        OrderApiResponse response = error(409, message);
        response.order = order;
        return response;
    }

    /**
     * Sets only code and message. All flags stay false and order, orders and the paging fields
     * stay at their defaults.
     */
    public static OrderApiResponse error(int code, String message) {
        OrderApiResponse response = new OrderApiResponse();
        response.code = code;
        response.message = message;
        response.created = false;
        return response;
    }
}
