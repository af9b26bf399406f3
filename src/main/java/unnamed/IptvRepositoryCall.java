/*
 * A zero-argument factory that produces one of twelve parts for the repository, chosen by a kind
 * byte. The parts are HTTP, stream and Xtream clients, a JSON instance, the cache directory,
 * playlist, EPG, favorites and hidden-group files, playlist and EPG parsers, and the database.
 * Each case passes the stored repository to a static creator on IptvRepository, so one class
 * serves every such part.
 */
package unnamed;

import com.zenvaria.tv.data.repository.IptvRepository;

public final class IptvRepositoryCall implements ZeroArgFunction {
    /**
     * Any value above 10 selects the database creator in the default branch.
     */
    public final byte kind;
    public final IptvRepository repository;

    public IptvRepositoryCall(IptvRepository iptvRepository, byte b) {
        this.kind = b;
        this.repository = iptvRepository;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return IptvRepository.createHttpClient(this.repository);
            case 1:
                return IptvRepository.createStreamClient(this.repository);
            case 2:
                return IptvRepository.createJson(this.repository);
            case 3:
                return IptvRepository.createCacheDir(this.repository);
            case 4:
                return IptvRepository.createPlaylistCacheFile(this.repository);
            case 5:
                return IptvRepository.createEpgCacheFile(this.repository);
            case 6:
                return IptvRepository.createFavoritesFile(this.repository);
            case 7:
                return IptvRepository.createHiddenGroupsFile(this.repository);
            case 8:
                return IptvRepository.createPlaylistParser(this.repository);
            case 9:
                return IptvRepository.createEpgParser(this.repository);
            case 10:
                return IptvRepository.createXtreamClient(this.repository);
            default:
                return IptvRepository.createDatabase(this.repository);
        }
    }
}
