package com.norlavex.support.interfaces;

import java.util.List;

/**
 * An action is done with a list of results (e.g. Facebook friends); the list may be null.
 */
public interface OnResultActionCallback {

    void onResult(List<?> result);
}
