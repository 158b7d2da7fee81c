// Stand-in for DataFixerUpper's DynamicOps: builds and reads one tree format T (ints, booleans, strings, lists, string-keyed maps).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createInt(int value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> elements);

    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map, in order. */
    DataResult<Map<String, T>> getMapEntries(T input);
}
