/*
 * Keeps the menu selection consistent between the BoxApp and secondary devices. On the BoxApp,
 * selectMenu and refreshMain change the persisted selection under one process-wide lock, then
 * publish the new snapshot over MQTT and notify React Native. Secondary devices either fetch the
 * authoritative selection over HTTP through refreshSecondary or apply MQTT messages through
 * applyMqtt, and MenuSelectionStore decides what is written. refreshForCurrentRole picks the path
 * from the stored activation role. Publication and notification failures are logged rather than
 * thrown, because the store write has already happened.
 */
package com.mirafen.pos.catalog.selection;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.mirafen.pos.MyApp;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.bridge.MenuCatalogPayloads;
import com.mirafen.pos.catalog.CatalogModels;
import com.mirafen.pos.catalog.CatalogRepository;
import com.mirafen.pos.mqtt.SharedLocalMqttClient;

import java.util.Collections;

/**
 * BoxApp-owned menu-selection roles and revision mutations.
 *
 * <p>The BoxApp changes the selection and publishes it over MQTT; secondary devices apply
 * published or fetched selections.
 */
public final class MenuSelectionCoordinator {

    /**
     * Role strings compared with ActivationStateStore.getRole and with the requesterRole passed to
     * selectMenu.
     */
    public static final String ROLE_MAIN_BOXAPP_POS = "MAIN_BOXAPP_POS";
    public static final String ROLE_SECONDARY_POS = "SECONDARY_POS";

    private static final String TAG = "MenuSelection";

    /** Serializes BoxApp selection mutations. */
    private static final Object BOXAPP_MUTATION_LOCK = new Object();

    /** Checks whether a menu exists locally and whether it may be selected. */
    public interface MenuAvailability {
        boolean exists(long menuId);

        /**
         * Defaults to existence; the implementation built in the Context constructor also requires
         * the menu to be active.
         */
        default boolean selectable(long menuId) {
            return exists(menuId);
        }
    }

    /** Fetches the current selection from the BoxApp. */
    public interface RemoteSelectionSource {
        MenuSelectionResponse getSelection(String hostIp, int port, String deviceId) throws Exception;
    }

    public interface SelectionPublisher {
        void publish(MenuSelectionSnapshot snapshot);
    }

    public interface SelectionNotifier {
        void notify(MenuSelectionResult result);
    }

    private final MenuSelectionStore store;
    private final MenuAvailability menuAvailability;
    private final RemoteSelectionSource remoteSelection;
    private final SelectionPublisher publisher;
    private final SelectionNotifier notifier;
    private final ActivationStateStore activationState;

    public MenuSelectionCoordinator(Context context) {
        Context appContext = context.getApplicationContext();
        CatalogRepository catalogRepository = new CatalogRepository(appContext);
        LocalMenuSelectionRepository remoteRepository = new LocalMenuSelectionRepository();
        this.store = new MenuSelectionStore(appContext);
        // Both checks load the catalog snapshot for the menu, and selectable also requires the
        // menu's active flag; an existing but inactive menu can therefore stay selected but cannot
        // be newly chosen.
        this.menuAvailability = new MenuAvailability() {
            @Override
            public boolean exists(long menuId) {
                return catalogRepository.getCatalog(menuId).isAvailable();
            }

            @Override
            public boolean selectable(long menuId) {
                CatalogModels.CatalogSnapshot catalog = catalogRepository.getCatalog(menuId);
                return catalog.isAvailable() && catalog.menu.active;
            }
        };
        this.remoteSelection = remoteRepository::getSelection;
        // Sends the JSON form of the snapshot on the boxapp topic through the shared local MQTT
        // client.
        this.publisher = snapshot -> SharedLocalMqttClient.publish(
                "boxapp", MenuSelectionMessage.toJson(snapshot));
        this.notifier = result -> {
            // Skipped silently while the React Native event module is not set.
            if (MyApp.mqttEventModule == null) return;
            MyApp.mqttEventModule.emitMenuSelectionChanged(
                    Arguments.makeNativeMap(MenuCatalogPayloads.selectionResult(result)));
        };
        this.activationState = new ActivationStateStore(appContext);
    }

    /** Constructor with explicit collaborators. */
    MenuSelectionCoordinator(
            MenuSelectionStore store,
            MenuAvailability menuAvailability,
            RemoteSelectionSource remoteSelection,
            SelectionPublisher publisher,
            SelectionNotifier notifier,
            ActivationStateStore activationState) {
        this.store = store;
        this.menuAvailability = menuAvailability;
        this.remoteSelection = remoteSelection;
        this.publisher = publisher;
        this.notifier = notifier;
        this.activationState = activationState;
    }

    public MenuSelectionResult getSelected(String source) {
        // Read only: reports the stored snapshot with both changed and unavailable false.
        return MenuSelectionResult.retained(store.get(), source);
    }

    /** Direct authorized selector path: verify target catalog before changing state. */
    public MenuSelectionResult selectMenu(String requesterRole, long menuId, String source) {
        // Rejected before the lock is taken, so a request from another role never waits on BoxApp
        // mutations.
        if (!ROLE_MAIN_BOXAPP_POS.equals(requesterRole)) {
            throw new SecurityException("Menu selection is BoxApp-only");
        }
        synchronized (BOXAPP_MUTATION_LOCK) {
            MenuSelectionSnapshot current = store.get();
            // An unselectable target leaves the store untouched and returns the current snapshot
            // flagged unavailable, with a diagnostic; changed stays false, so nothing is published
            // or notified.
            if (!menuAvailability.selectable(menuId)) {
                return new MenuSelectionResult(
                        current, false, true, source,
                        Collections.singletonList("Requested menu " + menuId + " is missing or inactive"));
            }
            // Ids are stored as decimal strings, so menuId 42 is compared as "42"; re-selecting
            // the current menu returns early with no new revision and no publication.
            String selectedId = Long.toString(menuId);
            if (selectedId.equals(current.selectedMenuId)) {
                return MenuSelectionResult.retained(current, source);
            }
            // changed comes from comparing the stored snapshot with the previous one rather than
            // being assumed true.
            MenuSelectionSnapshot updated = store.incrementAndSet(selectedId);
            MenuSelectionResult result = new MenuSelectionResult(
                    updated, !updated.equals(current), false, source, Collections.<String>emptyList());
            // Publishing and notifying happen inside the lock, so another mutation cannot publish
            // a different snapshot in between.
            publish(updated);
            notifyChanged(result);
            return result;
        }
    }

    /** Selection-only role dispatch; does not fetch or synchronize the menu catalog. */
    public MenuSelectionResult refreshForCurrentRole(String source) throws Exception {
        // Roles other than the two known ones, including none, fall through to a plain read.
        String role = activationState.getRole();
        if (ROLE_MAIN_BOXAPP_POS.equals(role)) {
            return refreshMain(source);
        }
        if (ROLE_SECONDARY_POS.equals(role)) {
            return refreshSecondary(
                    activationState.getBoxAppIp(),
                    activationState.getBoxAppPort(),
                    activationState.getOrCreateDeviceId(),
                    source);
        }
        return getSelected(source);
    }

    /** BoxApp reconciliation: retain the selection if its menu exists, otherwise clear it. */
    public MenuSelectionResult refreshMain(String source) {
        synchronized (BOXAPP_MUTATION_LOCK) {
            MenuSelectionSnapshot current = store.get();
            // With nothing selected there is nothing to reconcile.
            if (current.selectedMenuId == null) {
                return MenuSelectionResult.retained(current, source);
            }
            // Throws NumberFormatException if the stored id is not a decimal number.
            long selectedMenuId = Long.parseLong(current.selectedMenuId);
            // Only existence is checked here, unlike in selectMenu, so a menu that became inactive
            // stays selected.
            if (menuAvailability.exists(selectedMenuId)) {
                return MenuSelectionResult.retained(current, source);
            }

            // Clearing stores a null selection through incrementAndSet, and the result is marked
            // both changed and unavailable.
            MenuSelectionSnapshot updated = store.incrementAndSet(null);
            MenuSelectionResult result = new MenuSelectionResult(
                    updated, true, true, source,
                    Collections.singletonList("Selected menu " + current.selectedMenuId
                            + " is missing from BoxApp Room"));
            publish(updated);
            notifyChanged(result);
            return result;
        }
    }

    /** Secondary refresh fetches outside the store lock and throws on HTTP/transport failure. */
    public MenuSelectionResult refreshSecondary(String hostIp, int port, String deviceId, String source)
            throws Exception {
        // Host and device id must be non-blank; the host is trimmed before use, but the device id
        // is sent as given.
        if (hostIp == null || hostIp.trim().isEmpty()) {
            throw new IllegalStateException("BoxApp host is missing");
        }
        if (deviceId == null || deviceId.trim().isEmpty()) {
            throw new IllegalStateException("Secondary device ID is missing");
        }
        // The snapshot is taken before the fetch so that a selection lost by this refresh can be
        // detected; the fetch runs without the mutation lock, and its exceptions propagate to the
        // caller.
        MenuSelectionSnapshot before = store.get();
        MenuSelectionResponse response = remoteSelection.getSelection(hostIp.trim(), port, deviceId);
        if (response == null) {
            throw new IllegalStateException("BoxApp returned no menu selection response");
        }
        // The store decides what is written and reports the current snapshot and whether anything
        // was applied.
        MenuSelectionStore.ApplyResult apply = store.overwriteAuthoritative(
                response.menuId, response.revision);
        // Unavailable when the BoxApp says so, or when a local selection became none, for example
        // before "7" and after null.
        boolean unavailable = response.unavailable
                || (before.selectedMenuId != null && apply.current.selectedMenuId == null);
        MenuSelectionResult result = new MenuSelectionResult(
                apply.current, apply.applied, unavailable, source,
                unavailable
                        ? Collections.singletonList("BoxApp positively reported the selected menu absent")
                        : Collections.<String>emptyList());
        // Emits only when apply.applied is true, because notifyChanged skips unchanged results.
        notifyChanged(result);
        return result;
    }

    /** Secondary MQTT monotonic gate; a null payload returns the current state. */
    public MenuSelectionResult applyMqtt(MenuSelectionMessage message, String source) {
        // A null message, which MenuSelectionMessage.parse returns for blank, malformed or
        // wrong-type payloads, leaves the store untouched.
        if (message == null) {
            return getSelected(source);
        }
        // The store decides whether the message applies; a rejected message keeps the current
        // snapshot and reports no change.
        MenuSelectionStore.ApplyResult apply = store.applyIfNewer(message.menuId, message.revision);
        // Only an applied change from a selected menu to none counts as unavailable.
        boolean unavailable = apply.applied
                && apply.previous.selectedMenuId != null
                && apply.current.selectedMenuId == null;
        MenuSelectionResult result = new MenuSelectionResult(
                apply.current, apply.applied, unavailable, source,
                unavailable
                        ? Collections.singletonList("BoxApp MQTT reported the selected menu absent")
                        : Collections.<String>emptyList());
        notifyChanged(result);
        return result;
    }

    /** Builds the BoxApp's authoritative response after reconciling the selection. */
    public MenuSelectionResponse authoritativeResponse(String source) {
        // Reconciles first, so answering a request can clear a missing selection and publish that
        // clearing as a side effect.
        MenuSelectionResult result = refreshMain(source);
        return new MenuSelectionResponse(
                result.snapshot.selectedMenuId, result.snapshot.revision, result.unavailable);
    }

    private void publish(MenuSelectionSnapshot snapshot) {
        try {
            // Runtime exceptions are caught and logged, so an MQTT failure neither undoes the
            // persisted change nor hides the result from the caller.
            publisher.publish(snapshot);
        } catch (RuntimeException e) {
            Log.w(TAG, "Selection persisted but MQTT publication failed", e);
        }
    }

    private void notifyChanged(MenuSelectionResult result) {
        // Unchanged results never reach React Native.
        if (!result.changed) {
            return;
        }
        try {
            notifier.notify(result);
        } catch (RuntimeException e) {
            Log.w(TAG, "Selection changed but React Native notification failed", e);
        }
    }
}
