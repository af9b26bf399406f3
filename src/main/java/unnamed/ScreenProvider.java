/*
 * Maps a stored byte index to one of thirty parameterless providers and calls that provider each
 * time invoke runs, returning its value. The nested checks amount to a lookup table. Index 0
 * reaches a repository default, 1 to 19 the TV music screen's numbered initial values, 20 to 23
 * the TV player controls, and 24 the TV player panels. Indexes 25 to 28 reach the TV screen's
 * first four initial values, and every other byte, including negatives, reaches its fifth.
 */
package unnamed;

import com.zenvaria.tv.data.repository.TraktDeviceActivation;
import com.zenvaria.tv.ui.screens.music.TvMusicScreenKt;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerControlsKt;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerPanelsKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;

public final class ScreenProvider implements ContentSlot {
    /**
     * Fixed at construction, so an instance always calls the same provider. Byte is signed, so
     * casting an int above 127 gives a negative index that lands in the final fallback.
     */
    public final byte index;

    /**
     * No range check: any byte is accepted, and unknown values fall through to the last branch
     * instead of failing.
     */
    public ScreenProvider(byte b) {
        this.index = b;
    }

    @Override
    public final Object invoke() {
        byte b = this.index;
        // Each level rules out one value, so the first equality that holds picks the return. The
        // innermost return covers everything that is not 0 through 28.
        if (b != 0) {
            if (b != 1) {
                if (b != 2) {
                    if (b != 3) {
                        if (b != 4) {
                            if (b != 5) {
                                // Indexes 1 to 19 map straight to the music initial value with the
                                // same number. For example, index 7 passes the checks for 1 to 6,
                                // fails the check for 7, and returns initialValue7.
                                if (b != 6) {
                                    if (b != 7) {
                                        if (b != 8) {
                                            if (b != 9) {
                                                if (b != 10) {
                                                    if (b != 11) {
                                                        if (b != 12) {
                                                            if (b != 13) {
                                                                if (b != 14) {
                                                                    if (b != 15) {
                                                                        if (b != 16) {
                                                                            if (b != 17) {
                                                                                if (b != 18) {
                                                                                    if (b != 19) {
                                                                                        // Indexes 20 to 23 select doNothing1 to doNothing4,
                                                                                        // offset by 19, so index 22 returns doNothing3.
                                                                                        if (b != 20) {
                                                                                            if (b != 21) {
                                                                                                if (b != 22) {
                                                                                                    if (b != 23) {
                                                                                                        // Index 24 alone selects the player panels' initial
                                                                                                        // value.
                                                                                                        if (b != 24) {
                                                                                                            if (b != 25) {
                                                                                                                // Indexes 25 to 28 select TV-screen initial values 1
                                                                                                                // to 4, offset by 24, so index 26 returns
                                                                                                                // initialValue2.
                                                                                                                if (b != 26) {
                                                                                                                    if (b != 27) {
                                                                                                                        if (b != 28) {
                                                                                                                            // Fallback for 29 and above and for every negative
                                                                                                                            // byte. For example, index 40 or -1 returns
                                                                                                                            // initialValue5.
                                                                                                                            return TvScreenKt.initialValue5();
                                                                                                                        }
                                                                                                                        return TvScreenKt.initialValue4();
                                                                                                                    }
                                                                                                                    return TvScreenKt.initialValue3();
                                                                                                                }
                                                                                                                return TvScreenKt.initialValue2();
                                                                                                            }
                                                                                                            return TvScreenKt.initialValue1();
                                                                                                        }
                                                                                                        return TvPlayerPanelsKt.initialValue();
                                                                                                    }
                                                                                                    return TvPlayerControlsKt.doNothing4();
                                                                                                }
                                                                                                return TvPlayerControlsKt.doNothing3();
                                                                                            }
                                                                                            return TvPlayerControlsKt.doNothing2();
                                                                                        }
                                                                                        return TvPlayerControlsKt.doNothing1();
                                                                                    }
                                                                                    return TvMusicScreenKt.initialValue19();
                                                                                }
                                                                                return TvMusicScreenKt.initialValue18();
                                                                            }
                                                                            return TvMusicScreenKt.initialValue17();
                                                                        }
                                                                        return TvMusicScreenKt.initialValue16();
                                                                    }
                                                                    return TvMusicScreenKt.initialValue15();
                                                                }
                                                                return TvMusicScreenKt.initialValue14();
                                                            }
                                                            return TvMusicScreenKt.initialValue13();
                                                        }
                                                        return TvMusicScreenKt.initialValue12();
                                                    }
                                                    return TvMusicScreenKt.initialValue11();
                                                }
                                                return TvMusicScreenKt.initialValue10();
                                            }
                                            return TvMusicScreenKt.initialValue9();
                                        }
                                        return TvMusicScreenKt.initialValue8();
                                    }
                                    return TvMusicScreenKt.initialValue7();
                                }
                                return TvMusicScreenKt.initialValue6();
                            }
                            return TvMusicScreenKt.initialValue5();
                        }
                        return TvMusicScreenKt.initialValue4();
                    }
                    return TvMusicScreenKt.initialValue3();
                }
                return TvMusicScreenKt.initialValue2();
            }
            return TvMusicScreenKt.initialValue1();
        }
        // Reached only when index is 0, the one case served by the repository class rather than a
        // screen.
        return TraktDeviceActivation.createDefault();
    }
}
