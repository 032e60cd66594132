// Stand-in for the Weex page engine's parser of one-function style values (Weex is not served here):
// "blur(5px)" as the named function's arguments, each turned into a value by the FlatMapper.
package com.taobao.weex.utils;

import java.util.ArrayList;
import java.util.List;

public class SingleFunctionParser<V> {

    public interface FlatMapper<V> {
        V map(String raw);
    }

    private final String mSource;
    private final FlatMapper<V> mMapper;

    public SingleFunctionParser(String source, FlatMapper<V> mapper) {
        mSource = source;
        mMapper = mapper;
    }

    /**
     * The mapped arguments (split on commas and spaces) of `functionName(...)`; throws
     * IllegalArgumentException when the source is not a call of that function.
     */
    public List<V> parse(String functionName) {
        String source = mSource.trim();
        int open = source.indexOf('(');
        if (open < 0 || !source.endsWith(")") || !source.substring(0, open).trim().equals(functionName)) {
            throw new IllegalArgumentException("not " + functionName + "(...): " + mSource);
        }
        List<V> values = new ArrayList<>();
        for (String arg : source.substring(open + 1, source.length() - 1).split("[,\\s]+")) {
            if (!arg.isEmpty()) {
                values.add(mMapper.map(arg));
            }
        }
        return values;
    }
}
