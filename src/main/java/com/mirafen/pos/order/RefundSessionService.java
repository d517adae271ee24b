/*
 * Runs a refund for an order as a stored session whose payment legs are kept as a JSON list and
 * changed under optimistic versioning. open prices the item selection and creates the session.
 * beginLeg, approveCardLeg, declineCardLeg and cancelUnsentLeg add or resolve legs through
 * saveLegs, which checks that stored history is only extended and that RefundSettlement accepts
 * the result. voidCashLeg, voidCardLeg and cancelEmptySession write directly, because saveLegs
 * refuses any change to a completed leg. Each mutator runs in a database transaction, re-reads the
 * session and requires the IN_PROGRESS state and the version the caller last read; the DAO update
 * must touch exactly one row.
 */
package com.mirafen.pos.order;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirafen.pos.BoxApp.BoxAppDatabase;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.order.api.RefundOrderRequest;
import com.mirafen.pos.order.persistence.entity.RefundSessionEntity;
import com.mirafen.pos.payment.wizarpos.WizarPosRefundApprovalStore;
import com.mirafen.pos.payment.wizarpos.WizarPosRefundStore;
import com.mirafen.pos.payment.wizarpos.WizarPosReversalAttempt;
import com.mirafen.pos.payment.wizarpos.WizarPosReversalStore;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class RefundSessionService {
    private final BoxAppDatabase db;
    private final Gson gson = new Gson();
    public RefundSessionService(BoxAppDatabase db){this.db=db;}

    /**
     * Fails if activeRefundSession already returns a row for the order, so open never starts a
     * second refund beside a running one. The total comes from RefundService's quote of the
     * requested quantities and is stored as a plain decimal string, which later steps parse back
     * as the settlement total.
     */
    public RefundSessionEntity open(String orderId, RefundOrderRequest request) {
        return db.runInTransaction(() -> {
            if (db.orderDao().activeRefundSession(orderId)!=null)
                throw new OrderValidationException("A refund for this order is already in progress");
            RefundSelectionPlanner.Plan plan=new RefundService(db).quoteSelection(orderId,request);
            RefundSessionEntity s=new RefundSessionEntity();
            s.sessionId=UUID.randomUUID().toString(); s.orderId=orderId; s.activeOrderId=orderId;
            // The version starts at 1 and every later update is conditioned on the version the
            // caller passes, so a client must send back the version it last received.
            s.saleRevision=request.expectedRevision; s.version=1L; s.selectionJson=gson.toJson(request.itemQuantities);
            s.totalAmount=plan.amount.toPlainString(); s.legsJson="[]"; s.state="IN_PROGRESS";
            s.createdAt=Instant.now().toString(); s.updatedAt=s.createdAt;
            db.orderDao().insertRefundSession(s); return s;
        });
    }
    /**
     * Shared writer for leg changes that keep completed legs intact: it re-reads the session,
     * compares the new list index by index with the stored one, validates the whole list through
     * RefundSettlement, then updates against the expected version.
     */
    private RefundSessionEntity saveLegs(String id,long version,List<RefundSettlement.Leg> legs) {
        return db.runInTransaction(() -> {
            RefundSessionEntity s=db.orderDao().refundSession(id);
            if (s == null || !"IN_PROGRESS".equals(s.state) || s.version != version)
                throw new OrderValidationException("Refund changed; reload its current state");
            java.lang.reflect.Type type=new TypeToken<List<RefundSettlement.Leg>>(){}.getType();
            List<RefundSettlement.Leg> current=gson.fromJson(s.legsJson,type); if (current==null) current=new ArrayList<RefundSettlement.Leg>();
            // Stored legs may only be appended to or resolved, never removed or rewritten
            if (legs==null || legs.size()<current.size()) throw new OrderValidationException("Refund payment history cannot be removed");
            for (int i=0;i<current.size();i++) {
                RefundSettlement.Leg old=current.get(i); RefundSettlement.Leg next=legs.get(i);
                // A leg at the same index must keep its ID, method, amount (compared by value, so
                // 5.0 and 5.00 match) and catalog payment method.
                if (old==null || next==null || !old.id.equals(next.id) || !old.method.equals(next.method)
                        || old.amount.compareTo(next.amount)!=0 || !Objects.equals(old.paymentMethodId,next.paymentMethodId))
                    throw new OrderValidationException("Refund payment identity cannot change");
                // Once a leg is SUCCESS, DECLINED or VOIDED, its status, reference, reversal
                // attempt and metadata are frozen; this is why the void methods do not go through
                // saveLegs.
                if ((old.status==RefundSettlement.Status.SUCCESS || old.status==RefundSettlement.Status.DECLINED || old.status==RefundSettlement.Status.VOIDED) && (old.status!=next.status || !Objects.equals(old.reference,next.reference) || !Objects.equals(old.reversalAttemptId,next.reversalAttemptId) || !Objects.equals(old.metaJson,next.metaJson)))
                    throw new OrderValidationException("Completed refund payment cannot change");
                // An UNKNOWN terminal outcome may move to a final status but never back to
                // PENDING.
                if (old.status==RefundSettlement.Status.UNKNOWN && next.status==RefundSettlement.Status.PENDING)
                    throw new OrderValidationException("Unknown terminal result must be reconciled");
            }
            // Building the settlement runs its validation; its IllegalArgumentException becomes
            // the service's validation error.
            try { new RefundSettlement(new BigDecimal(s.totalAmount), legs); }
            catch (IllegalArgumentException error) { throw new OrderValidationException(error.getMessage()); }
            String now=Instant.now().toString();
            // Any row count other than one means the version read above is no longer current.
            if (db.orderDao().advanceRefundSession(id,version,gson.toJson(legs),"IN_PROGRESS",s.orderId,now)!=1)
                throw new OrderValidationException("Refund changed; reload its current state");
            return db.orderDao().refundSession(id);
        });
    }
    private List<RefundSettlement.Leg> legs(RefundSessionEntity s) {
        java.lang.reflect.Type type=new TypeToken<List<RefundSettlement.Leg>>(){}.getType();
        List<RefundSettlement.Leg> out=gson.fromJson(s.legsJson,type); return out==null?new ArrayList<RefundSettlement.Leg>():new ArrayList<>(out);
    }
    /**
     * Starts a new payment leg for part of the remaining amount. The caller supplies the leg ID,
     * which must parse as a UUID; an ID already stored fails RefundSettlement's unique-ID check
     * inside saveLegs.
     */
    public RefundSessionEntity beginLeg(String id,long version,String legId,String methodId,BigDecimal amount){return db.runInTransaction(()->{
        RefundSessionEntity s=db.orderDao().refundSession(id); if(s==null||s.version!=version||!"IN_PROGRESS".equals(s.state)) throw new OrderValidationException("Refund changed; reload its current state");
        try { UUID.fromString(legId); } catch (RuntimeException invalid) { throw new OrderValidationException("Refund payment ID must be a UUID"); }
        PaymentMethodCatalog.Method method=new PaymentMethodCatalog(db.syncDataDao()).requireSupported(methodId,"refund");
        // Only catalog types CASH, CREDIT_CARD and DEBIT_CARD map to the three leg methods
        // RefundSettlement accepts; any other type is rejected here.
        String legMethod; switch(method.paymentType){case"CASH":legMethod="CASH";break;case"CREDIT_CARD":legMethod="CREDIT";break;case"DEBIT_CARD":legMethod="DEBIT";break;default:throw new OrderValidationException("Refund method must be cash, credit or debit");}
        List<RefundSettlement.Leg> legs=legs(s); RefundSettlement settlement=new RefundSettlement(new BigDecimal(s.totalAmount),legs);
        if(!settlement.canStartLeg()) throw new OrderValidationException("Resolve the previous refund payment first");
        // canStartLeg blocks while a leg is PENDING or UNKNOWN or nothing remains. The amount must
        // be positive, have at most two decimals and fit the remainder: with a total of 50.00 and
        // a successful 20.00 cash leg, 30.00 passes and 30.01 fails.
        if(amount==null||amount.signum()<=0||amount.scale()>2||amount.compareTo(settlement.remaining())>0) throw new OrderValidationException("Refund payment exceeds remaining amount");
        // Cash legs settle immediately; card legs wait for the terminal result
        legs.add(new RefundSettlement.Leg(legId,legMethod,amount,"CASH".equals(legMethod)?RefundSettlement.Status.SUCCESS:RefundSettlement.Status.PENDING,null,method.id));
        // saveLegs re-reads and re-checks the version, so the leg is stored only if the session is
        // still unchanged.
        return saveLegs(id,version,legs);
    });}

    /**
     * Records a terminal approval for a card leg that is PENDING or UNKNOWN.
     */
    public RefundSessionEntity approveCardLeg(String id,long version,String legId,String token,String reference){return db.runInTransaction(()->{
        RefundSessionEntity s=db.orderDao().refundSession(id); if(s==null||s.version!=version||!"IN_PROGRESS".equals(s.state)) throw new OrderValidationException("Refund changed; reload its current state");
        List<RefundSettlement.Leg> legs=legs(s); for(int i=0;i<legs.size();i++){RefundSettlement.Leg l=legs.get(i); if(!l.id.equals(legId)) continue;
            if(l.status!=RefundSettlement.Status.PENDING&&l.status!=RefundSettlement.Status.UNKNOWN) throw new OrderValidationException("Refund payment is already resolved");
            if("CASH".equals(l.method)||l.paymentMethodId==null) throw new OrderValidationException("Refund payment is not a card leg");
            try {
                // The approval token is claimed against this leg, order, amount in minor units
                // (12.34 becomes 1234; longValueExact throws ArithmeticException if it does not
                // fit a long) and payment method; any claim failure becomes a validation error.
                WizarPosRefundApprovalStore.Approval claimed=new WizarPosRefundApprovalStore(MyApp.getInstance()).claim(token,l.id,s.orderId,
                        l.amount.movePointRight(2).longValueExact(),l.paymentMethodId,null,reference);
                // The claimed metadata is kept on the SUCCESS leg; a blank reference makes
                // RefundSettlement reject the leg when saveLegs validates it.
                legs.set(i,new RefundSettlement.Leg(l.id,l.method,l.amount,RefundSettlement.Status.SUCCESS,reference,l.paymentMethodId,null,claimed.safeMetaJson));
            } catch(IllegalArgumentException | IllegalStateException | ArithmeticException error){throw new OrderValidationException(error.getMessage());}
            return saveLegs(id,version,legs);
        } throw new OrderValidationException("Refund payment not found");
    });}

    /**
     * Records a decline for a PENDING or UNKNOWN card leg once the decline token is claimed for
     * the same leg, order, minor-unit amount and payment method; a DECLINED leg no longer counts
     * toward the refunded sum.
     */
    public RefundSessionEntity declineCardLeg(String id,long version,String legId,String token){return db.runInTransaction(()->{
        RefundSessionEntity s=db.orderDao().refundSession(id); if(s==null||s.version!=version||!"IN_PROGRESS".equals(s.state)) throw new OrderValidationException("Refund changed; reload its current state");
        List<RefundSettlement.Leg> legs=legs(s); for(int i=0;i<legs.size();i++){RefundSettlement.Leg l=legs.get(i); if(!l.id.equals(legId)) continue;
            if((l.status!=RefundSettlement.Status.PENDING&&l.status!=RefundSettlement.Status.UNKNOWN)||"CASH".equals(l.method)) throw new OrderValidationException("Refund payment cannot be declined");
            try {
                new WizarPosRefundApprovalStore(MyApp.getInstance()).claimDecline(token,l.id,s.orderId,l.amount.movePointRight(2).longValueExact(),l.paymentMethodId);
            } catch(IllegalArgumentException | IllegalStateException | ArithmeticException error){throw new OrderValidationException(error.getMessage());}
            legs.set(i,new RefundSettlement.Leg(l.id,l.method,l.amount,RefundSettlement.Status.DECLINED,null,l.paymentMethodId));
            return saveLegs(id,version,legs);
        } throw new OrderValidationException("Refund payment not found");
    });}

    /**
     * Marks a card leg that is still PENDING as DECLINED so that a new leg can be started.
     */
    public RefundSessionEntity cancelUnsentLeg(String id,long version,String legId){return db.runInTransaction(()->{
        RefundSessionEntity s=db.orderDao().refundSession(id);if(s==null||s.version!=version||!"IN_PROGRESS".equals(s.state))throw new OrderValidationException("Refund changed; reload its current state");
        // Refused while WizarPosRefundStore reports a pending request for the order.
        if(new WizarPosRefundStore(MyApp.getInstance()).pendingForOrder(s.orderId)!=null)throw new OrderValidationException("Check the terminal result before retrying");
        List<RefundSettlement.Leg> legs=legs(s);for(int i=0;i<legs.size();i++){RefundSettlement.Leg l=legs.get(i);if(!l.id.equals(legId))continue;
            // An UNKNOWN leg cannot be reset here; it has to go through approveCardLeg or
            // declineCardLeg.
            if(l.status!=RefundSettlement.Status.PENDING||"CASH".equals(l.method))throw new OrderValidationException("Refund payment cannot be reset");legs.set(i,new RefundSettlement.Leg(l.id,l.method,l.amount,RefundSettlement.Status.DECLINED,null,l.paymentMethodId));return saveLegs(id,version,legs);}
        throw new OrderValidationException("Refund payment not found");
    });}

    /**
     * Cancels only when no leg is SUCCESS, PENDING or UNKNOWN; a session with no legs qualifies.
     * The leg JSON is kept, the state becomes CANCELLED, and null is passed where the other
     * updates pass the order ID.
     */
    public RefundSessionEntity cancelEmptySession(String id,long version){return db.runInTransaction(()->{
        RefundSessionEntity s=db.orderDao().refundSession(id);if(s==null||s.version!=version||!"IN_PROGRESS".equals(s.state))throw new OrderValidationException("Refund changed; reload its current state");
        List<RefundSettlement.Leg> legs=legs(s);for(RefundSettlement.Leg l:legs)if(l.status!=RefundSettlement.Status.DECLINED&&l.status!=RefundSettlement.Status.VOIDED)throw new OrderValidationException("Refund with a payment or unresolved terminal result cannot be cancelled");
        if(db.orderDao().advanceRefundSession(id,version,s.legsJson,"CANCELLED",null,Instant.now().toString())!=1)throw new OrderValidationException("Refund changed; reload its current state");
        return db.orderDao().refundSession(id);
    });}
    /**
     * Voids a successful cash leg, which puts its amount back into the remainder: a total of 50.00
     * with a 20.00 cash leg turned from SUCCESS to VOIDED leaves 50.00 remaining.
     */
    public RefundSessionEntity voidCashLeg(String id,long version,String legId){return db.runInTransaction(()->{
        RefundSessionEntity s=db.orderDao().refundSession(id); if(s==null||s.version!=version||!"IN_PROGRESS".equals(s.state)) throw new OrderValidationException("Refund changed; reload its current state");
        // Voids are refused while any leg is PENDING or UNKNOWN.
        List<RefundSettlement.Leg> legs=legs(s); for(RefundSettlement.Leg l:legs)if(l.status==RefundSettlement.Status.PENDING||l.status==RefundSettlement.Status.UNKNOWN)throw new OrderValidationException("Resolve the terminal payment before voiding another payment");
        for(int i=0;i<legs.size();i++){RefundSettlement.Leg l=legs.get(i); if(!l.id.equals(legId)) continue;
            if(!"CASH".equals(l.method)||l.status!=RefundSettlement.Status.SUCCESS) throw new OrderValidationException("Cash refund payment cannot be voided");
            legs.set(i,new RefundSettlement.Leg(l.id,l.method,l.amount,RefundSettlement.Status.VOIDED,l.reference,l.paymentMethodId,null,l.metaJson));
            // Built only so that RefundSettlement validates the changed list.
            new RefundSettlement(new BigDecimal(s.totalAmount),legs);
            // Written directly instead of through saveLegs, whose rule freezing completed legs
            // would reject SUCCESS turning into VOIDED.
            if(db.orderDao().advanceRefundSession(id,version,gson.toJson(legs),"IN_PROGRESS",s.orderId,Instant.now().toString())!=1)throw new OrderValidationException("Refund changed; reload its current state");
            return db.orderDao().refundSession(id);
        } throw new OrderValidationException("Refund payment not found");
    });}

    /**
     * Voids a successful card leg once the order's pending reversal attempt is APPROVED and
     * matches this session and leg.
     */
    public RefundSessionEntity voidCardLeg(String id,long version,String legId,String voidAttemptId){return db.runInTransaction(()->{
        RefundSessionEntity s=db.orderDao().refundSession(id); if(s==null||!"IN_PROGRESS".equals(s.state)) throw new OrderValidationException("Refund changed; reload its current state");
        List<RefundSettlement.Leg> legs=legs(s);
        // Already voided by this reversal attempt: return the current state unchanged
        for(RefundSettlement.Leg l:legs)if(l.id.equals(legId)&&l.status==RefundSettlement.Status.VOIDED&&voidAttemptId!=null&&voidAttemptId.equals(l.reversalAttemptId))return s;
        WizarPosReversalAttempt attempt=new WizarPosReversalStore(MyApp.getInstance()).pending(s.orderId);
        // The pending reversal for the order must carry the given attempt ID, be APPROVED and name
        // this session and this leg.
        if(attempt==null||!attempt.getId().equals(voidAttemptId)||!"APPROVED".equals(attempt.getState())||!id.equals(attempt.getRefundSessionId())||!legId.equals(attempt.getPaymentId()))throw new OrderValidationException("Approved payment reversal is required");
        // The version is checked only after the early return above, so a retry whose first call
        // already stored the void still gets the current session back.
        if(s.version!=version) throw new OrderValidationException("Refund changed; reload its current state");
        for(RefundSettlement.Leg l:legs)if(l.status==RefundSettlement.Status.PENDING||l.status==RefundSettlement.Status.UNKNOWN)throw new OrderValidationException("Resolve the terminal payment before voiding another payment");
        for(int i=0;i<legs.size();i++){RefundSettlement.Leg l=legs.get(i); if(!l.id.equals(legId)) continue;
            // Only CREDIT and DEBIT legs map to a scheme name (Credit, Debit) for comparison with
            // the attempt; any other method maps to an empty string.
            String scheme="CREDIT".equals(l.method)?"Credit":"DEBIT".equals(l.method)?"Debit":"";
            // The leg must be SUCCESS and agree with the attempt on scheme, original reference and
            // minor-unit amount, so a 12.34 leg needs an attempt amount of 1234.
            if(l.status!=RefundSettlement.Status.SUCCESS||!scheme.equals(attempt.getScheme())||!Objects.equals(l.reference,attempt.getOriginalReference())||
                l.amount.movePointRight(2).longValueExact()!=attempt.getAmountMinor()) throw new OrderValidationException("Payment reversal does not match this refund");
            // Storing the attempt ID on the leg is what the early-return check matches on for
            // later retries.
            legs.set(i,new RefundSettlement.Leg(l.id,l.method,l.amount,RefundSettlement.Status.VOIDED,l.reference,l.paymentMethodId,voidAttemptId,l.metaJson));
            new RefundSettlement(new BigDecimal(s.totalAmount),legs);
            if(db.orderDao().advanceRefundSession(id,version,gson.toJson(legs),"IN_PROGRESS",s.orderId,Instant.now().toString())!=1)throw new OrderValidationException("Refund changed; reload its current state");
            return db.orderDao().refundSession(id);
        } throw new OrderValidationException("Refund payment not found");
    });}
}
