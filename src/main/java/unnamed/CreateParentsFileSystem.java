/*
 * A file system wrapper whose sink first creates any missing parent directories of the target,
 * then opens the sink through the superclass.
 */
package unnamed;

public final class CreateParentsFileSystem extends PathResolver {
    public CreateParentsFileSystem(DelegateFileSystem realFs) {
        super(realFs);
    }

    @Override
    public final Sink2 sink(FilePath file, boolean z) {
        try {
            FilePath parent = file.parent();
            // A path with no parent skips directory creation.
            if (parent != null) {
                createDirectories(parent);
            }
            return super.sink(file, z);
        } catch (Throwable thrown) {
            // A failure from either directory creation or the sink itself is rethrown unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows any exception, checked ones too, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
