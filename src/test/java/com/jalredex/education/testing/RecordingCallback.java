/*
 * A JSCallback that records each invoke in the order it arrives; a test can poll last() until an
 * asynchronous answer shows up, and last() returns null while nothing has been recorded.
 */
package com.jalredex.education.testing;

import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** The page's side of a JSCallback in tests: keeps every answer in order. */
public class RecordingCallback implements JSCallback {
    public final List<Object> answers = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        answers.add(data);
    }

    public Object last() {
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }
}
