/*
 * Lists the backend callable functions by name, so callers pass an enum constant instead of a raw
 * string; toString returns the same name as getCallableName.
 */
package services;

public enum Callables {
    JOB_INFO_CALLABLE("jobinfo-jobInfoCall"),
    JOB_CANCEL_CALLABLE("jobinfo-jobCancelCall"),
    JOB_RESULT_CALLABLE("jobresult-jobResultsCall"),
    JOB_START_CALLABLE("jobstart-startJobCall"),
    SEARCH_TAG_CALLABLE("search-falconSearchCall"),
    JOB_LIST_CALLABLE("jobinfo-jobListCall"),
    DEVICE_INFO_UPDATE_CALLABLE("device-deviceInfoUpdateCall"),
    NOTIFICATION_TOKEN_UPDATE_CALLABLE("device-notificationTokenUpdateCall"),
    PURCHASE_INFO_CALLABLE("purchase-purchasesInfoCall"),
    PURCHASE_REGISTER_CALLABLE("purchaseverify-purchaseRegisterCall"),
    USER_INFO_UPDATE_CALLABLE("userinfo-userInfoUpdateCall");

    private String callableName;
    Callables(String callableName) {
        this.callableName = callableName;
    }

    /**
     * Searches every constant in turn and returns null when no name matches, including for a null
     * argument, since equals(null) is false.
     */
    public static Callables fromValue(String callableName) {
        for (Callables callables : values()) {
            if (callables.getCallableName().equals(callableName))
                return callables;
        }
        return null;
    }

    public String getCallableName() {
        return callableName;
    }

    @Override
    public String toString() {
        return callableName;
    }
}
