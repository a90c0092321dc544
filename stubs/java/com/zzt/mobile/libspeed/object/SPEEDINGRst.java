package com.zzt.mobile.libspeed.object;

/**
 * Stand-in of the speed-up SDK's result: the speed-up id, whether the call succeeded and the error
 * text; CommFunction hands it to the caller's Handler as msg.obj.
 */
public class SPEEDINGRst {
    private final String speeed_id;
    private final Boolean isDone;
    private final String errorMessage;

    public SPEEDINGRst(String speeed_id, Boolean isDone, String errorMessage) {
        this.speeed_id = speeed_id;
        this.isDone = isDone;
        this.errorMessage = errorMessage;
    }

    public String getSpeeed_id() {
        return speeed_id;
    }

    public Boolean getIsDone() {
        return isDone;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
