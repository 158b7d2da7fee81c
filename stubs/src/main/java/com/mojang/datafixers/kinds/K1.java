// Stand-in for DataFixerUpper's K1: a marker for "type constructor" tags such as RecordCodecBuilder.Mu.
package com.mojang.datafixers.kinds;

public interface K1 {
}
