/*
 * Checks one order line from a create-order request against the local catalog, recomputes its
 * prices and returns a flattened ResolvedItem for the stored order. resolve sends lines with a
 * modifierOrigin to resolveModifierLine and handles the rest itself. It checks the menu link,
 * product, variant, menu and categories, and prices the modifier selections through
 * resolveModifiers. It then derives the base price, which is the client's price for open-price
 * products and the menu price otherwise, applies combo child pricing and rejects the line when the
 * client's unit_price differs. Both paths end in build, which copies names, flags, printers and
 * tax-class resolution into the result; validation failures are thrown as
 * OrderValidationException.
 */
package com.mirafen.pos.order;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirafen.pos.catalog.CatalogDao;
import com.mirafen.pos.catalog.ComboProductLink;
import com.mirafen.pos.catalog.ModifierGroupType;
import com.mirafen.pos.order.api.CreateOrderRequest;
import com.mirafen.pos.pricing.ModifierPricingPolicy;
import com.mirafen.pos.pricing.PriceResolution;
import com.mirafen.pos.pricing.PriceResolutionPolicy;
import com.mirafen.pos.pricing.ProductPriceResolver;
import com.mirafen.pos.pricing.TaxClassResolution;
import com.mirafen.pos.pricing.TaxClassResolutionPolicy;
import com.mirafen.pos.sync.persistence.entity.CategoryEntities;
import com.mirafen.pos.sync.persistence.entity.MenuEntities;
import com.mirafen.pos.sync.persistence.entity.ModifierEntities;
import com.mirafen.pos.sync.persistence.entity.ProductEntities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

final class OrderCatalogPricing {
  private final CatalogDao catalogDao;
  /**
   * Its clientUnitPriceMeaning decides whether the client's unit_price is checked against the base
   * price alone or against the base plus modifier additions and fixed charges, and how an open
   * product's base is derived.
   */
  private final ModifierPricingPolicy modifierPricingPolicy;
  /**
   * Called only for fixed-price lines that have a variant, and always with the legacy-compatible
   * resolution policy.
   */
  private final ProductPriceResolver priceResolver = new ProductPriceResolver();

  OrderCatalogPricing(CatalogDao catalogDao, ModifierPricingPolicy modifierPricingPolicy) {
    this.catalogDao = catalogDao;
    this.modifierPricingPolicy = modifierPricingPolicy;
  }

  OrderCatalogPricing(CatalogDao catalogDao) {
    this(catalogDao, ModifierPricingPolicy.reactNativeContract());
  }

  /**
   * For combo child lines the caller must already have set item.validatedCombo, or the line is
   * rejected further down.
   */
  ResolvedItem resolve(CreateOrderRequest.Item item) {
    // Lines with a modifierOrigin are priced from an option price the caller has already
    // validated, not from a menu variant.
    if (item.modifierOrigin != null) return resolveModifierLine(item);
    long productId = id(item.productId, "product_id");
    long linkId = id(item.menuProductLinkId, "menu_product_link_id");
    // A combo child carries a synthetic link id with no menu-link row, so the link lookup is
    // skipped and link stays null; the menu is derived from the id itself and the category from
    // the product.
    boolean comboLine = item.comboParentClientLineId != null && ComboProductLink.isSynthetic(linkId);
    MenuEntities.MenuCategoryProductEntity link = comboLine
        ? null : catalogDao.getMenuProductLink(linkId);
    // For normal lines the link must exist and point at the requested product; for example,
    // product_id 42 with a link whose productId is 43 is rejected, so one product cannot be priced
    // through another product's menu link.
    if (!comboLine && (link == null || link.productId == null || link.productId != productId))
      throw new OrderValidationException("menu_product_link_id does not identify the requested product");
    ProductEntities.ProductEntity product = catalogDao.getProduct(productId);
    MenuEntities.MenuEntity menu = comboLine
        ? catalogDao.getMenu(ComboProductLink.menuId(linkId))
        : catalogDao.getMenuForProductLink(linkId);
    CategoryEntities.CategoryEntity category = comboLine && product != null && product.categoryId != null
        ? catalogDao.getCategory(product.categoryId)
        : catalogDao.getProductCategoryForProductLink(linkId);
    if (product == null || menu == null || category == null)
      throw new OrderValidationException("Product catalog relationship is incomplete");
    // Status must be exactly 1; a null status counts as inactive.
    if (!Integer.valueOf(1).equals(product.status))
      throw new OrderValidationException("Product is not active");
    // Only normal lines check a master category; a missing one is tolerated, but one that exists
    // must have status 1 and must not be disabled.
    CategoryEntities.CategoryEntity master = comboLine
        ? category : catalogDao.getMasterCategoryForProductLink(linkId);
    if (master != null && !categoryActive(master))
      throw new OrderValidationException("Product category is not active");

    // Returns null when no variant_id is sent, but throws when an id is sent that is not an active
    // variant of this product.
    ProductEntities.ProductVariantEntity variant = variant(item.variantId, productId);
    boolean openProduct = Integer.valueOf(1).equals(product.isOpenPrice);
    // Modifiers are priced before the base, because an open product in FINAL_AFTER_MODIFIERS mode
    // takes its base from the client total minus the modifiers.
    ModifierPricing modifierPricing = resolveModifiers(item.modifierSnapshot, productId, category.id, product);
    BigDecimal expectedClientPrice = money(item.unitPrice);
    BigDecimal itemPrice;
    if (openProduct) {
      if (modifierPricingPolicy.clientUnitPriceMeaning
          == ModifierPricingPolicy.ClientUnitPriceMeaning.FINAL_AFTER_MODIFIERS) {
        // Example: unit_price 12.50 with additions 2.00 and fixed charges 0.50 gives a base of
        // 10.00; a unit_price of 2.00 with the same modifiers would give -0.50 and be rejected.
        itemPrice = expectedClientPrice
            .subtract(modifierPricing.additions)
            .subtract(modifierPricing.fixedCharges);
        if (itemPrice.compareTo(BigDecimal.ZERO) < 0)
          throw new OrderValidationException(
              "Open product base price cannot be negative after modifiers"
          );
      } else {
        // In the other mode the client's unit price is taken as the base price unchanged.
        itemPrice = expectedClientPrice;
        if (itemPrice.compareTo(BigDecimal.ZERO) < 0)
          throw new OrderValidationException("Open product base price cannot be negative");
      }
    } else {
      // A fixed-price product needs a variant, except for a combo child whose validated combo does
      // not require the menu price; that child starts from 0.00.
      if (variant == null && !(comboLine && item.validatedCombo != null
          && !ComboRules.requiresMenuPrice(item.validatedCombo))) {
        throw new OrderValidationException("variant_id is required for a fixed-price product");
      }
      if (variant == null) {
        itemPrice = BigDecimal.ZERO.setScale(2);
      } else {
        PriceResolution price = priceResolver.resolve(
            menu,
            product,
            variant,
            PriceResolutionPolicy.legacyCompatible()
        );
        // An unresolved price rejects the line with the resolver's own reason text.
        if (!price.isResolved()) {
          throw new OrderValidationException(price.reason);
        }
        itemPrice = money(price.price);
      }
    }
    // Every line with a combo parent, open-price or not, has its base passed through the validated
    // combo's child price rule, and the result feeds both the base and the modified total.
    if (item.comboParentClientLineId != null) {
      if (item.validatedCombo == null) {
        throw new OrderValidationException("Combo selection was not validated");
      }
      itemPrice = ComboRules.applyChildPrice(item.validatedCombo, itemPrice);
    }
    // This modified total is stored as the line's unitPrice under either policy; the policy only
    // changes what the client's value is compared with.
    BigDecimal expectedModifiedPrice = money(itemPrice
        .add(modifierPricing.additions)
        .add(modifierPricing.fixedCharges));
    BigDecimal expectedPrice = modifierPricingPolicy.clientUnitPriceMeaning
        == ModifierPricingPolicy.ClientUnitPriceMeaning.FINAL_AFTER_MODIFIERS
        ? expectedModifiedPrice : itemPrice;
    // compareTo ignores scale, and the client value was already rounded HALF_UP to two places, so
    // 10.0 matches 10.00 and 10.005 is compared as 10.01.
    if (expectedClientPrice.compareTo(expectedPrice) != 0) {
      throw new OrderValidationException(
          "unit_price does not match the current BoxApp catalog and modifiers"
      );
    }
    return build(productId, linkId, link, product, menu, category, variant,
        itemPrice, expectedModifiedPrice, modifierPricing, openProduct);
  }

  /**
   * Maps the checked entities and computed prices into a ResolvedItem; link is null for combo
   * children and modifier lines, so those always use the product's own names.
   */
  private ResolvedItem build(
      long productId,
      long linkId,
      MenuEntities.MenuCategoryProductEntity link,
      ProductEntities.ProductEntity product,
      MenuEntities.MenuEntity menu,
      CategoryEntities.CategoryEntity category,
      ProductEntities.ProductVariantEntity variant,
      BigDecimal itemPrice,
      BigDecimal expectedPrice,
      ModifierPricing modifierPricing,
      boolean openProduct
  ) {
    ResolvedItem resolved = new ResolvedItem();
    resolved.productId = Long.toString(productId);
    resolved.menuProductLinkId = Long.toString(linkId);
    resolved.variantId = variant == null ? null : Long.toString(variant.id);
    resolved.productPlu = product.plu;
    // A non-blank display name on the menu link overrides the product's name.
    resolved.productName1 = firstNonBlank(link == null ? null : link.displayName1, product.name1);
    resolved.productName2 = firstNonBlank(link == null ? null : link.displayName2, product.name2);
    resolved.productType = Integer.valueOf(1).equals(product.isCombo)
        ? "COMBO" : "NORMAL";
    resolved.menuId = menu.id;
    resolved.menuName = firstNonBlank(menu.name1, menu.fullName);
    resolved.priceGroup = menu.priceGroupId;
    resolved.variantName1 = variant == null ? null : variant.name1;
    resolved.variantName2 = variant == null ? null : variant.name2;
    resolved.categoryId = category.id;
    resolved.categoryName1 = category.name1;
    resolved.categoryName2 = category.name2;
    resolved.categoryPath = firstNonBlank(category.fullName, product.categoryFullPathJson);
    resolved.revenue = !Integer.valueOf(1).equals(product.nonRevenue);
    resolved.discountable = Integer.valueOf(1).equals(product.isDiscountable);
    // A combo product is never marked weighted, even when it is flagged as a scale item.
    resolved.weighted = Integer.valueOf(1).equals(product.isScaleItem)
        && !Integer.valueOf(1).equals(product.isCombo);
    resolved.weightUnit = product.weightUnit;
    // The product's printer wins when it is positive; otherwise the category's printer is used,
    // and printerIds leaves out a null or non-positive id.
    resolved.printerIds = printerIds(
        product.printerId != null && product.printerId > 0
            ? product.printerId : category.printerId);
    // baseUnitPrice is the base alone, while unitPrice is base plus modifier additions and fixed
    // charges; for a modifier line both are the option price.
    resolved.baseUnitPrice = money(itemPrice);
    resolved.unitPrice = expectedPrice;
    resolved.modifierSnapshot = modifierPricing.snapshot;
    TaxClassResolution taxClass = TaxClassResolution.resolve(
        product, category, TaxClassResolutionPolicy.legacyCompatible()
    );
    resolved.taxClassResolutionStatus = taxClass.status.name();
    resolved.taxClassSource = taxClass.source.name();
    resolved.taxClassCode = taxClass.taxClassCode;
    resolved.legacyTaxRateId = null;
    resolved.openPrice = openProduct;
    return resolved;
  }

  /**
   * Prices a modifier option sold as its own line, using validatedModifierLinePrice set by the
   * caller. The linked parent product must be active and must not be a combo, scale or open-price
   * product.
   */
  private ResolvedItem resolveModifierLine(CreateOrderRequest.Item item) {
    if (item.validatedModifierLinePrice == null) {
      throw new OrderValidationException("Modifier line was not validated");
    }
    long parentProductId = id(item.productId, "product_id");
    ProductEntities.ProductEntity parent = catalogDao.getProduct(parentProductId);
    if (parent == null || !Integer.valueOf(1).equals(parent.status)
        || Integer.valueOf(1).equals(parent.isCombo)
        || Integer.valueOf(1).equals(parent.isScaleItem)
        || Integer.valueOf(1).equals(parent.isOpenPrice)) {
      throw new OrderValidationException("The linked product is not available");
    }
    long linkId = id(item.modifierLineMenuLinkId, "menu_product_link_id");
    // The menu comes from the modifier line's own link id, while the category comes from the
    // parent product rather than from a link.
    MenuEntities.MenuEntity menu = catalogDao.getMenuForProductLink(linkId);
    CategoryEntities.CategoryEntity category = parent.categoryId == null
        ? null : catalogDao.getCategory(parent.categoryId);
    if (menu == null || category == null) {
      throw new OrderValidationException("Product catalog relationship is incomplete");
    }
    BigDecimal price = item.validatedModifierLinePrice;
    // No modifiers are recomputed here; the client's price, rounded to two places, must equal the
    // validated price.
    if (money(item.unitPrice).compareTo(price) != 0) {
      throw new OrderValidationException("unit_price does not match the modifier option price");
    }
    ModifierPricing modifiers = new ModifierPricing();
    modifiers.snapshot = new JsonArray();
    // Uses the parent's first active variant, which may be null, an empty modifier snapshot and
    // openPrice false.
    return build(parentProductId, linkId, null, parent, menu, category,
        catalogDao.getFirstActiveVariant(parentProductId), price, price, modifiers, false);
  }

  /**
   * Returns an array of zero or one element: 5 gives [5], while null, 0 or -1 give [].
   */
  static JsonArray printerIds(Long printerId) {
    JsonArray result = new JsonArray();
    if (printerId != null && printerId > 0) result.add(printerId);
    return result;
  }

  private ProductEntities.ProductVariantEntity variant(String rawId, long productId) {
    // A missing or blank id means no variant; the caller decides whether that is allowed.
    if (rawId == null || rawId.trim().isEmpty()) return null;
    ProductEntities.ProductVariantEntity variant = catalogDao.getProductVariant(id(rawId, "variant_id"));
    // The variant must belong to the given product and have status 1.
    if (variant == null || variant.productId == null || variant.productId != productId
        || !Integer.valueOf(1).equals(variant.status))
      throw new OrderValidationException("variant_id is not active for this product");
    return variant;
  }

  /**
   * Walks the snapshot entries, checks each option and group against the catalog, sums their
   * charges into additions or fixedCharges, builds a new server-side snapshot object for each
   * entry, and then enforces each group's minimum and maximum. Null or JSON null input gives zero
   * charges and an empty snapshot.
   */
  private ModifierPricing resolveModifiers(
      JsonElement modifierSnapshot,
      long productId,
      long categoryId,
      ProductEntities.ProductEntity product
  ) {
    ModifierPricing result = new ModifierPricing();
    result.snapshot = new JsonArray();
    if (modifierSnapshot == null || modifierSnapshot.isJsonNull()) return result;
    if (!modifierSnapshot.isJsonArray())
      throw new OrderValidationException("modifier_snapshot must be an array");

    Map<Long, Integer> groupCounts = new HashMap<>();
    Map<Long, ModifierEntities.ModifierGroupEntity> groups = new HashMap<>();
    for (JsonElement entryValue : modifierSnapshot.getAsJsonArray()) {
      if (!entryValue.isJsonObject())
        throw new OrderValidationException("modifier_snapshot entries must be objects");
      JsonObject entry = entryValue.getAsJsonObject();
      // Entries whose priceMode is "replace" are rejected outright with a message asking to remove
      // and re-add the item.
      if ("replace".equals(string(entry, "priceMode")))
        throw new OrderValidationException(
            "This order contains an item saved with an older modifier pricing error. "
                + "Remove the affected item and add it again before payment."
        );
      long optionId = id(string(entry, "optionId"), "modifier optionId");
      long groupId = id(string(entry, "groupId"), "modifier groupId");
      ModifierEntities.ModifierItemEntity option = catalogDao.getModifierItem(optionId);
      ModifierEntities.ModifierGroupEntity group = catalogDao.getModifierGroup(groupId);
      // The option must belong to the named group, both need status 1, and
      // allowedModifierGroupCount must report the group as allowed for this product or its
      // category.
      if (option == null || group == null || option.groupId == null || option.groupId != groupId
          || !Integer.valueOf(1).equals(option.status)
          || !Integer.valueOf(1).equals(group.status)
          || catalogDao.allowedModifierGroupCount(productId, categoryId, groupId) == 0)
        throw new OrderValidationException("modifier option is not active for this product");
      if (!ModifierGroupType.isSupported(group.type))
        throw new OrderValidationException("modifier group type is not supported for ordering");

      // Groups that do not affect price add nothing to the totals and get priceMode "none";
      // fixed-price options in priced groups go to fixedCharges, the rest to additions.
      boolean priceGroup = ModifierGroupType.affectsPrice(group.type);
      boolean fixedPrice = priceGroup
          && Integer.valueOf(1).equals(option.isFixedPrice);
      // A missing option price counts as 0.00.
      BigDecimal price = option.price == null ? BigDecimal.ZERO.setScale(2) : money(option.price);
      int modifierQuantity = modifierQuantity(entry);
      // Quantities are summed per group, so two entries with qty 2 in one group count as 4 against
      // its maximum.
      groupCounts.merge(groupId, modifierQuantity, Integer::sum);
      groups.put(groupId, group);
      // Example: price 1.25 with qty 3 charges 3.75.
      BigDecimal chargedPrice = money(price.multiply(BigDecimal.valueOf(modifierQuantity)));
      if (fixedPrice) result.fixedCharges = result.fixedCharges.add(chargedPrice);
      else if (priceGroup) result.additions = result.additions.add(chargedPrice);

      ModifierEntities.ModifierItemEntity command = commandFor(entry, group, productId, categoryId);
      // When a command is attached, its name goes before the option name; each second-language
      // name falls back to the first-language name.
      String displayName = command == null
          ? option.name1 : joinNames(command.name1, option.name1);
      String displayName2 = command == null ? option.name2
          : joinNames(command.name2 == null ? command.name1 : command.name2,
              option.name2 == null ? option.name1 : option.name2);
      JsonObject snapshot = new JsonObject();
      snapshot.addProperty("optionId", Long.toString(optionId));
      snapshot.addProperty("groupId", Long.toString(groupId));
      if (group.type == null) snapshot.add("groupType", null);
      else snapshot.addProperty("groupType", group.type);
      snapshot.addProperty("label", displayName);
      if (command != null) {
        snapshot.addProperty("commandOptionId", Long.toString(command.id));
        snapshot.addProperty("commandGroupId", Long.toString(command.groupId));
      }
      // The price field is written only for priced groups, while modifier_price_snapshot below
      // always holds the unit price.
      if (priceGroup) snapshot.addProperty("price", price);
      snapshot.addProperty("priceMode",
          !priceGroup ? "none" : fixedPrice ? "fixed" : "add");
      snapshot.addProperty("modifier_group_id", Long.toString(groupId));
      snapshot.addProperty("modifier_group_name_snapshot", group.name1);
      snapshot.addProperty("modifier_group_type_snapshot", ModifierGroupType.snapshotName(group.type));
      snapshot.addProperty("modifier_item_id", Long.toString(optionId));
      snapshot.addProperty("modifier_item_name_snapshot", displayName);
      snapshot.addProperty("modifier_item_name2_snapshot",
          command == null ? option.name2 : displayName2);
      snapshot.addProperty("modifier_price_snapshot", price);
      snapshot.addProperty("qty", modifierQuantity);
      snapshot.addProperty("modifier_qty", modifierQuantity);
      snapshot.addProperty("fixed_price_snapshot",
          fixedPrice ? price : BigDecimal.ZERO.setScale(2));
      // Taxable and discountable flags come from the parent product, not the option; taxable means
      // the product has a tax class code or a tax rate id.
      snapshot.addProperty("taxable_snapshot", Boolean.valueOf(
          product.taxClassCode != null || product.taxRateId != null));
      snapshot.addProperty("discountable_snapshot",
          Boolean.valueOf(Integer.valueOf(1).equals(product.isDiscountable)));
      // The final price is the quantity-multiplied charge for priced groups and 0.00 otherwise.
      snapshot.addProperty("modifier_final_price", priceGroup ? chargedPrice : BigDecimal.ZERO.setScale(2));
      result.snapshot.add(snapshot);
    }
    // Limits are checked only for groups that appear among the entries, using the summed
    // quantities.
    for (Map.Entry<Long, Integer> count : groupCounts.entrySet()) {
      ModifierEntities.ModifierGroupEntity group = groups.get(count.getKey());
      // A null or zero maximum means no upper limit and a null minimum means 0; for example,
      // maximum 2 with a summed qty of 3 is rejected as too many.
      int maximum = group.maxQuantity == null ? 0 : group.maxQuantity;
      int minimum = group.minQuantity == null ? 0 : group.minQuantity;
      if (maximum > 0 && count.getValue() > maximum)
        throw new OrderValidationException("Too many options chosen for " + group.name1);
      if (count.getValue() < minimum)
        throw new OrderValidationException("Not enough options chosen for " + group.name1);
    }
    result.additions = money(result.additions);
    return result;
  }

  /**
   * Returns null when the entry has no commandOptionId. Otherwise the command option must sit in
   * its named group, and that group must be of COMMAND type, have status 1 and be allowed for this
   * product; the option itself must also have status 1.
   */
  private ModifierEntities.ModifierItemEntity commandFor(
      JsonObject entry,
      ModifierEntities.ModifierGroupEntity group,
      long productId,
      long categoryId
  ) {
    String rawCommand = string(entry, "commandOptionId");
    if (rawCommand == null) return null;
    // Commands (group type 1) may only be attached to ingredients (group type 0).
    if (group.type == null || group.type != ModifierGroupType.INGREDIENT) {
      throw new OrderValidationException("A command can only be combined with an ingredient");
    }
    long commandId = id(rawCommand, "modifier commandOptionId");
    // Once a command option id is present, commandGroupId is required as well.
    long commandGroupId = id(string(entry, "commandGroupId"), "modifier commandGroupId");
    ModifierEntities.ModifierItemEntity command = catalogDao.getModifierItem(commandId);
    ModifierEntities.ModifierGroupEntity commandGroup = catalogDao.getModifierGroup(commandGroupId);
    if (command == null || commandGroup == null || command.groupId == null
        || command.groupId != commandGroupId || commandGroup.type == null
        || commandGroup.type != ModifierGroupType.COMMAND
        || !Integer.valueOf(1).equals(command.status)
        || !Integer.valueOf(1).equals(commandGroup.status)
        || catalogDao.allowedModifierGroupCount(productId, categoryId, commandGroupId) == 0) {
      throw new OrderValidationException("modifier command is not active for this product");
    }
    return command;
  }

  /**
   * Returns the other name when one is blank, otherwise trims both and joins them with a space
   * unless the last code point of the first and the first code point of the second are both at or
   * above 0x2E80; for example, "No" and "Onion" give "No Onion".
   */
  static String joinNames(String first, String second) {
    if (first == null || first.trim().isEmpty()) return second;
    if (second == null || second.trim().isEmpty()) return first;
    String a = first.trim();
    String b = second.trim();
    boolean cjkBoundary = a.codePointBefore(a.length()) >= 0x2E80
        && b.codePointAt(0) >= 0x2E80;
    return cjkBoundary ? a + b : a + " " + b;
  }

  private static boolean categoryActive(CategoryEntities.CategoryEntity category) {
    return Integer.valueOf(1).equals(category.status) && !Boolean.TRUE.equals(category.disabled);
  }

  /**
   * A missing or null qty means 1; otherwise the value must convert exactly to an int from 1 to
   * 99. For example, 2 and 2.0 pass, while 2.5, 0, 100 and non-numeric text all end in the same
   * error.
   */
  private static int modifierQuantity(JsonObject entry) {
    JsonElement value = entry.get("qty");
    if (value == null || value.isJsonNull()) return 1;
    try {
      int quantity = value.getAsBigDecimal().intValueExact();
      if (quantity >= 1 && quantity <= 99) return quantity;
    } catch (RuntimeException ignored) {
    }
    throw new OrderValidationException("Modifier quantity must be a whole number from 1 to 99");
  }

  /**
   * Trims and parses a catalog id; a blank value fails as required, unparsable text fails as
   * non-numeric, and negative numbers parse without error.
   */
  private long id(String value, String field) {
    if (value == null || value.trim().isEmpty()) throw new OrderValidationException(field + " is required");
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException exception) {
      throw new OrderValidationException(field + " must be a numeric catalog id");
    }
  }

  /**
   * An absent field and a JSON null both read as null.
   */
  private String string(JsonObject object, String field) {
    JsonElement value = object.get(field);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  /**
   * Sets two decimals with HALF_UP, so 2.345 becomes 2.35; null passes through as null.
   */
  private BigDecimal money(BigDecimal value) {
    return value == null ? null : value.setScale(2, RoundingMode.HALF_UP);
  }

  /**
   * Returns second whenever first is null or whitespace, even if second is blank too; a non-blank
   * first is returned untrimmed.
   */
  private String firstNonBlank(String first, String second) {
    return first == null || first.trim().isEmpty() ? second : first;
  }

  /**
   * Mutable carrier filled by build, with ids as strings and prices as two-decimal amounts.
   */
  static final class ResolvedItem {
    String productId;
    String menuProductLinkId;
    String variantId;
    String productPlu;
    String productName1;
    String productName2;
    String productType;
    Long menuId;
    String menuName;
    String priceGroup;
    String variantName1;
    String variantName2;
    Long categoryId;
    String categoryName1;
    String categoryName2;
    String categoryPath;
    boolean revenue;
    boolean discountable;
    boolean weighted;
    String weightUnit;
    JsonArray printerIds;
    BigDecimal baseUnitPrice;
    BigDecimal unitPrice;
    boolean openPrice;
    JsonElement modifierSnapshot;
    String taxClassResolutionStatus;
    String taxClassSource;
    String taxClassCode;
    Long legacyTaxRateId;
  }

  /**
   * Running modifier totals for one line, both starting at 0.00, plus the snapshot array that is
   * built on the server.
   */
  private static final class ModifierPricing {
    BigDecimal additions = BigDecimal.ZERO.setScale(2);
    BigDecimal fixedCharges = BigDecimal.ZERO.setScale(2);
    JsonArray snapshot;
  }
}
