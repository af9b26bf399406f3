/*
 * One-argument function that forwards its argument to one of four static lambdas of
 * HomeServerRepository, always passing the captured repository first. The kind byte picks the
 * target. Kinds 0 and 2 expect a ChannelItem, and kinds 1 and 3 expect a HomeServerConnection. A
 * mismatched argument fails with ClassCastException.
 */
package unnamed;

import com.zenvaria.tv.data.repository.HomeServerConnection;
import com.zenvaria.tv.data.repository.HomeServerRepository;

import kotlin.jvm.functions.Function1;

public final class HomeServerRepositoryFunction implements Function1 {
    public final byte kind;
    public final HomeServerRepository repository;

    public HomeServerRepositoryFunction(HomeServerRepository homeServerRepository, byte b) {
        this.kind = b;
        this.repository = homeServerRepository;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return HomeServerRepository.channelItemLambda0(this.repository, (ChannelItem) obj);
            case 1:
                return HomeServerRepository.connectionLambda1(this.repository, (HomeServerConnection) obj);
            case 2:
                return HomeServerRepository.channelItemLambda2(this.repository, (ChannelItem) obj);
            // Kind 3 and every other unmatched value, including negative bytes, reach
            // connectionLambda3.
            default:
                return HomeServerRepository.connectionLambda3(this.repository, (HomeServerConnection) obj);
        }
    }
}
