/*
 * Checks that caller bundles carry the keys each tracking step needs and reports the outcome as a
 * StatusResult. A pass gives SUCCESS with the success message; a failure gives a step-specific
 * code with MESSAGE_PARAMS_EMPTY. Only the presence of keys is checked, not their values, so a key
 * mapped to null or to an empty string still passes.
 */
package com.lanrato.riversdk.dt.validate;

import android.os.Bundle;

import com.lanrato.riversdk.dt.constants.DTMessages;
import com.lanrato.riversdk.dt.constants.DTParamsKey;
import com.lanrato.riversdk.dt.constants.DTStatusCode;
import com.lanrato.riversdk.dt.model.StatusResult;

public class ParamsValidator {
    /**
     * Returns false for null as well as for a bundle with no entries.
     */
    private static boolean isBundleNotEmpty(Bundle bundle) {
        return bundle != null && !bundle.isEmpty();
    }

    /**
     * Needs both the adSdkType and apps keys; a bundle missing either one gives INIT_NO_PARAMS
     * (81002).
     */
    public static com.lanrato.riversdk.dt.model.StatusResult checkInitParams(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()
                || !bundle.containsKey(DTParamsKey.ADSDK_TYPE)
                || !bundle.containsKey(DTParamsKey.ADSDK_INSTALL_ID)) {
            return new StatusResult(DTStatusCode.INIT_NO_PARAMS, DTMessages.MESSAGE_PARAMS_EMPTY);
        }
        return new StatusResult(DTStatusCode.SUCCESS, DTMessages.MESSAGE_SUCCESS);
    }

    public static com.lanrato.riversdk.dt.model.StatusResult checkLoginParams(Bundle bundle) {
        // Example: a bundle holding only gameUid passes here, but checkLoginEsParams fails it with
        // 82003, since that check also needs roleId, roleLevel, roleName and serverCode.
        if (isBundleNotEmpty(bundle) && bundle.containsKey(DTParamsKey.GAME_UID)) {
            return new StatusResult(DTStatusCode.SUCCESS, DTMessages.MESSAGE_SUCCESS);
        } else {
            return new StatusResult(
                DTStatusCode.LOGIN_NO_PARAMS, DTMessages.MESSAGE_PARAMS_EMPTY);
        }
    }

    public static com.lanrato.riversdk.dt.model.StatusResult checkLoginEsParams(Bundle bundle) {
        if (isBundleNotEmpty(bundle)
                && bundle.containsKey(DTParamsKey.GAME_UID)
                && bundle.containsKey(DTParamsKey.ROLE_ID)
                && bundle.containsKey(DTParamsKey.ROLE_LEVEL)
                && bundle.containsKey(DTParamsKey.ROLE_NAME)
                && bundle.containsKey(DTParamsKey.SERVER_ID)) {
            return new StatusResult(DTStatusCode.SUCCESS, DTMessages.MESSAGE_SUCCESS);
        } else {
            return new StatusResult(
                DTStatusCode.LOGIN_ES_NO_PARAMS, DTMessages.MESSAGE_PARAMS_EMPTY);
        }
    }

    public static com.lanrato.riversdk.dt.model.StatusResult checkPurchaseParams(Bundle bundle) {
        // Checks only that subEventType is present; its value is not compared with the DTEventType
        // sub-event names here.
        if (isBundleNotEmpty(bundle)
                 && bundle.containsKey(DTParamsKey.SUB_EVENT_TYPE)) {
            return new StatusResult(DTStatusCode.SUCCESS, DTMessages.MESSAGE_SUCCESS);
        } else {
            return new StatusResult(
                    DTStatusCode.PURCHASE_NO_PARAMS, DTMessages.MESSAGE_PARAMS_EMPTY);
        }
    }

    public static com.lanrato.riversdk.dt.model.StatusResult checkPurchaseSubmitParams(Bundle bundle) {
        // The bundle must not be null, because this check calls containsKey with no null or empty
        // test first. It requires productId and cpOrderId but not roleName.
        if (bundle.containsKey(DTParamsKey.GAME_UID)
                && bundle.containsKey(DTParamsKey.ROLE_ID)
                && bundle.containsKey(DTParamsKey.ROLE_LEVEL)
                && bundle.containsKey(DTParamsKey.SERVER_ID)
                && bundle.containsKey(DTParamsKey.PRODUCT_ID)
                && bundle.containsKey(DTParamsKey.CP_ORDER_ID)) {
            return new StatusResult(DTStatusCode.SUCCESS, DTMessages.MESSAGE_SUCCESS);
        } else {
            return new StatusResult(
                    DTStatusCode.PURCHASE_SUBMIT_NO_PARAMS, DTMessages.MESSAGE_PARAMS_EMPTY);
        }
    }

    public static com.lanrato.riversdk.dt.model.StatusResult checkPurchaseCallbackParams(Bundle bundle) {
        // Has the same non-null precondition as checkPurchaseSubmitParams; only gameUid and
        // cpOrderId are required.
        if (bundle.containsKey(DTParamsKey.GAME_UID)
                && bundle.containsKey(DTParamsKey.CP_ORDER_ID)) {
            return new StatusResult(DTStatusCode.SUCCESS, DTMessages.MESSAGE_SUCCESS);
        } else {
            return new StatusResult(
                    DTStatusCode.PURCHASE_CALLBACK_NO_PARAMS, DTMessages.MESSAGE_PARAMS_EMPTY);
        }
    }
}
