// Stand-in for DataFixerUpper's App: a marker meaning "an F holding an A"; RecordCodecBuilder<O, A> is an App<Mu<O>, A>.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
