/*
 * Validates how a refund total is split into payment legs and reports what is still owed. The
 * constructor copies the legs into an unmodifiable list and validates them at once, so every
 * instance meets the leg rules; remaining, canStartLeg and complete all work from that snapshot.
 */
package com.mirafen.pos.order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RefundSettlement {
    /**
     * PENDING and UNKNOWN count as unresolved; only SUCCESS reduces the remaining amount.
     */
    public enum Status { PENDING, UNKNOWN, DECLINED, SUCCESS, VOIDED }
    public static final class Leg {
        public final String id, method, reference, paymentMethodId, reversalAttemptId, metaJson; public final BigDecimal amount; public final Status status;
        public Leg(String id,String method,BigDecimal amount,Status status,String reference){this(id,method,amount,status,reference,null);}
        public Leg(String id,String method,BigDecimal amount,Status status,String reference,String paymentMethodId){this(id,method,amount,status,reference,paymentMethodId,null);}
        /**
         * The shorter constructors set the trailing fields to null.
         */
        public Leg(String id,String method,BigDecimal amount,Status status,String reference,String paymentMethodId,String reversalAttemptId){this(id,method,amount,status,reference,paymentMethodId,reversalAttemptId,null);}        public Leg(String id,String method,BigDecimal amount,Status status,String reference,String paymentMethodId,String reversalAttemptId,String metaJson){this.id=id;this.method=method;this.amount=amount;this.status=status;this.reference=reference;this.paymentMethodId=paymentMethodId;this.reversalAttemptId=reversalAttemptId;this.metaJson=metaJson;}
    }
    private final BigDecimal total; private final List<Leg> legs;
    /**
     * The total must be positive with at most two decimal places; a null leg list counts as empty.
     */
    public RefundSettlement(BigDecimal total,List<Leg> legs){ if(total==null||total.signum()<=0||total.scale()>2)throw new IllegalArgumentException("Invalid refund total"); this.total=total; this.legs=Collections.unmodifiableList(new ArrayList<>(legs==null?Collections.<Leg>emptyList():legs)); validate();}
    /**
     * Example: a total of 50.00 with SUCCESS 20.00, VOIDED 10.00 and PENDING 5.00 leaves 30.00.
     */
    public BigDecimal remaining(){BigDecimal r=total;for(Leg l:legs)if(l.status==Status.SUCCESS)r=r.subtract(l.amount);return r;}
    public boolean canStartLeg(){for(Leg l:legs)if(l.status==Status.PENDING||l.status==Status.UNKNOWN)return false;return remaining().signum()>0;}
    /**
     * complete needs no unresolved leg and exactly zero remaining; canStartLeg needs a positive
     * remainder instead.
     */
    public boolean complete(){for(Leg l:legs)if(l.status==Status.PENDING||l.status==Status.UNKNOWN)return false;return remaining().signum()==0;}
    /**
     * Legs need unique non-blank IDs, positive amounts with at most two decimals, a status, method
     * CASH, CREDIT or DEBIT, and a reference if a successful card leg. At most one leg may be
     * unresolved and it must fit the remainder: a total of 10.00 with SUCCESS 6.00 and PENDING
     * 5.00 fails, since 5.00 exceeds 4.00.
     */
    private void validate(){int unresolved=0;Set<String> ids=new HashSet<>();for(Leg l:legs){if(l==null||l.id==null||l.id.trim().isEmpty()||!ids.add(l.id)||l.amount==null||l.amount.signum()<=0||l.amount.scale()>2||l.status==null||(!"CASH".equals(l.method)&&!"CREDIT".equals(l.method)&&!"DEBIT".equals(l.method)))throw new IllegalArgumentException("Invalid refund payment leg");if(l.status==Status.PENDING||l.status==Status.UNKNOWN)unresolved++;if(l.status==Status.SUCCESS&&!"CASH".equals(l.method)&&(l.reference==null||l.reference.trim().isEmpty()))throw new IllegalArgumentException("Approved card refund requires its reference");}if(remaining().signum()<0)throw new IllegalArgumentException("Refund exceeds selected item total");if(unresolved>1)throw new IllegalArgumentException("Only one refund leg may be unresolved");for(Leg l:legs)if((l.status==Status.PENDING||l.status==Status.UNKNOWN)&&l.amount.compareTo(remaining())>0)throw new IllegalArgumentException("Refund leg exceeds the remaining amount");}
}
