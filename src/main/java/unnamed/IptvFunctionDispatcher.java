/*
 * Adapts thirty static helpers to one Function1 type. The byte kind picked at construction selects
 * a switch branch. That branch casts the argument to the helper's parameter type and returns the
 * helper's result unchanged. Inputs are Strings, Throwables, IptvProgram, IptvChannel or
 * IndirectPointerInputChange objects, or a boxed Byte or Long, depending on the branch.
 */
package unnamed;

import androidx.compose.foundation.gestures.IndirectPointerInputEventSmoother;
import androidx.compose.ui.input.indirect.IndirectPointerInputChange;

import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.data.model.IptvProgram;
import com.zenvaria.tv.data.repository.IptvAccountInfoParser;
import com.zenvaria.tv.data.repository.IptvChannelStore;
import com.zenvaria.tv.data.repository.IptvEpgIndex;
import com.zenvaria.tv.data.repository.IptvProviderOrderKt;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.network.IptvPlaybackConnectionsKt;
import com.zenvaria.tv.network.IptvProviderRequestGuardKt;
import com.zenvaria.tv.ui.screens.tv.live.IptvHlsDetectingDataSourceKt;
import com.zenvaria.tv.ui.screens.tv.live.IptvLoadErrorHandlingPolicy;

import kotlin.jvm.functions.Function1;

public final class IptvFunctionDispatcher implements Function1 {
    /**
     * Final, so each instance always runs the same branch; a byte holds -128 to 127, and any value
     * not matched below reaches the default.
     */
    public final byte kind;

    public IptvFunctionDispatcher(byte b) {
        this.kind = b;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            // Only case 0 takes an IndirectPointerInputChange.
            case 0:
                return IndirectPointerInputEventSmoother.b((IndirectPointerInputChange) obj);
            // Cases 1 and 2 go to IptvAccountInfoParser and 3 to 5 to IptvChannelStore, each with
            // the argument cast to the type that helper takes.
            case 1:
                return IptvAccountInfoParser.parseAccountField((String) obj);
            case 2:
                return IptvAccountInfoParser.formatAccountByte((Byte) obj);
            case 3:
                return IptvChannelStore.channelKeyOf((String) obj);
            case 4:
                return IptvChannelStore.groupKeyOf((String) obj);
            case 5:
                return IptvChannelStore.normalizedKeyOf((String) obj);
            // Cases 6 to 17 all call IptvEpgIndex, but the input type varies: 8, 9, 11, 12, 14 and
            // 15 take IptvProgram, 10 takes a Long and the rest take String.
            case 6:
                return IptvEpgIndex.normalizeChannelId((String) obj);
            case 7:
                return IptvEpgIndex.normalizeDisplayName((String) obj);
            case 8:
                return IptvEpgIndex.programStartOf((IptvProgram) obj);
            case 9:
                return IptvEpgIndex.programEndOf((IptvProgram) obj);
            case 10:
                return IptvEpgIndex.epochMillisOf((Long) obj);
            case 11:
                return IptvEpgIndex.programTitleOf((IptvProgram) obj);
            case 12:
                return IptvEpgIndex.programChannelOf((IptvProgram) obj);
            case 13:
                return IptvEpgIndex.normalizeTitle((String) obj);
            case 14:
                return IptvEpgIndex.programKeyOf((IptvProgram) obj);
            case 15:
                return IptvEpgIndex.programDescriptionOf((IptvProgram) obj);
            case 16:
                return IptvEpgIndex.cleanChannelName((String) obj);
            case 17:
                return IptvEpgIndex.trimEpgKey((String) obj);
            // Cases 18, 19, 20 and 24 each take a Throwable, but each calls unwrapCause on a
            // different class, so swapping these numbers changes which class handles the error.
            case 18:
                return IptvHlsDetectingDataSourceKt.unwrapCause((Throwable) obj);
            case 19:
                return IptvLoadErrorHandlingPolicy.unwrapCause((Throwable) obj);
            case 20:
                return IptvPlaybackConnectionsKt.unwrapCause((Throwable) obj);
            case 21:
                return IptvProviderOrderKt.normalizeProviderName((String) obj);
            case 22:
                return IptvProviderOrderKt.providerKeyOf((String) obj);
            case 23:
                return IptvProviderOrderKt.providerSortKeyOf((String) obj);
            case 24:
                return IptvProviderRequestGuardKt.unwrapCause((Throwable) obj);
            // Cases 25 to 28 call IptvRepository; only 25 takes an IptvChannel.
            case 25:
                return IptvRepository.channelIdOf((IptvChannel) obj);
            case 26:
                return IptvRepository.normalizeStreamUrl((String) obj);
            case 27:
                return IptvRepository.normalizeGroupName((String) obj);
            case 28:
                return IptvRepository.cleanChannelTitle((String) obj);
            // Every unmatched kind, 29 and up and all negatives, is cast to String and passed to
            // trimInput.
            default:
                return IptvRepository.trimInput((String) obj);
        }
    }
}
