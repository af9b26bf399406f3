/*
 * Packs thirty zero-argument behaviours into one class: invoke switches on kind, casts the
 * captured ctx to the type that branch expects, and either forwards it to a static helper or does
 * the work inline. The largest inline branch gathers classpath roots from a class loader. It turns
 * file directories into roots on the system file system, and turns each jar holding a manifest
 * into an indexed zip file system by parsing its central directory. Other branches build
 * serialization descriptors, cancel a job, register a lifecycle observer or test by reflection for
 * a window-extensions method. Every throwable raised inside a branch leaves invoke unchanged
 * through sneakyThrow.
 */
package unnamed;

import android.app.Activity;

import androidx.compose.animation.core.SeekableTransitionState;
import androidx.compose.foundation.gestures.Scrollable2DNode;
import androidx.compose.foundation.text.input.internal.LegacyTextInputMethodRequest;
import androidx.compose.material3.ModalWideNavigationRailState;
import androidx.compose.material3.SearchBarKt;
import androidx.compose.material3.SearchBarState;
import androidx.compose.material3.SheetState;
import androidx.compose.material3.SliderState;
import androidx.compose.material3.internal.PredictiveBackState;
import androidx.compose.runtime.saveable.SaveableStateRegistryWrapper;
import androidx.compose.ui.text.platform.style.ShaderBrushSpan;
import androidx.media3.exoplayer.ExoPlayer;

import com.zenvaria.tv.music.MusicRepository;
import com.zenvaria.tv.ui.components.NavigationVisibilityKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider;
import com.zenvaria.tv.ui.screens.settings.LiveAiSubsSettingsRowsKt;
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsSettings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

// Zero-argument function whose behaviour is selected by kind; ctx is the captured value.
public final class MultiCaseThunk implements ZeroArgFunction {
    /**
     * Values 0 to 28 pick their own case and any other byte value falls to the default, which
     * treats ctx as a SliderState.
     */
    public final byte kind;
    /**
     * Its runtime type must match the branch chosen by kind, or the cast in that branch throws
     * ClassCastException.
     */
    public final Object ctx;

    public MultiCaseThunk(byte kind, Object ctx) {
        this.kind = kind;
        this.ctx = ctx;
    }

    @Override
    public final Object invoke() {
        try {
            switch (kind) {
                case 0:
                    return LegacyTextInputMethodRequest.a((LegacyTextInputMethodRequest) ctx);
                case 1:
                    return LiveAiSubsSettingsRowsKt.apiKeyOf((LiveAiSubsSettings) ctx);
                case 2:
                    return ModalWideNavigationRailState.b((ModalWideNavigationRailState) ctx);
                case 3:
                    return MusicRepository.lazyInitializer((MusicRepository) ctx);
                case 4: {
                    AttachedFlow attachedFlow = (AttachedFlow) ctx;
                    // Wraps the flow in a new handle on each call, so repeated invocations return
                    // distinct handle objects.
                    return new AttachedFlowHandle(attachedFlow);
                }
                case 5:
                    return NavigationVisibilityKt.visibilityFor((Set) ctx);
                case 6:
                    return NetflixHomeKt.evaluateFlags((boolean[]) ctx);
                case 7:
                    return PlayerScreenKt.describePlayer((ExoPlayer) ctx);
                case 8:
                    return PlayerScreenKt.readWindowBrightness((Activity) ctx);
                case 9: {
                    PolymorphicHandler builder = (PolymorphicHandler) ctx;
                    // Builds a descriptor named kotlinx.serialization.Polymorphic of polymorphic
                    // kind with no type parameters, letting PolymorphicElementsBuilder add
                    // elements from the handler; the result is then bound to the handler's base
                    // class.
                    BuiltDescriptor visible = DataStoreKt.buildDescriptor(
                            "kotlinx.serialization.Polymorphic",
                            DescriptorKinds.POLYMORPHIC_KIND,
                            new TypeDescriptor[0],
                            new PolymorphicElementsBuilder((byte) 0, builder)
                    );
                    return new ClassBoundDescriptor(visible, builder.baseClass);
                }
                case 10:
                    return ((ElementIterator) ctx).next().toString();
                case 11: {
                    // Runs the release for its effect and returns UnitValue.INSTANCE, as cases 12
                    // and 17 also do, because the function must return an object.
                    ReleaseActions.release((ReleasableResource) ctx);
                    return UnitValue.INSTANCE;
                }
                case 12: {
                    ((JobOwner) ctx).job.cancel();
                    return UnitValue.INSTANCE;
                }
                case 13: {
                    // Collects classpath roots in two passes: first directories behind the class
                    // loader's root resources, then archives found through their manifests.
                    ClasspathResourceFileSystem owner = (ClasspathResourceFileSystem) ctx;
                    ClassLoader classLoader = owner.classLoader;
                    BaseFileSystem fileSystem = owner.systemFileSystem;
                    ArrayList folders = new ArrayList();
                    // getResources with an empty name yields each classpath root; only
                    // file-protocol URLs become directory roots, paired with the system file
                    // system, and any other protocol is left out of this list.
                    for (URL url : Collections.list(classLoader.getResources(""))) {
                        ValuePair dir = null;
                        if (ObjectEquality.areEqual(url.getProtocol(), "file")) {
                            String separator = FilePath.DIRECTORY_SEPARATOR;
                            dir = new ValuePair(fileSystem, ByteValue.toFilePath(new File(url.toURI())));
                        }
                        if (dir != null) folders.add(dir);
                    }
                    ArrayList zips = new ArrayList();
                    // Each jar is found through its META-INF/MANIFEST.MF, so a jar without a
                    // manifest is not picked up by this pass.
                    for (URL url : Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
                        ValuePair zipRoot = null;
                        String urlString = url.toString();
                        // Only jar:file: URLs are handled, and only when they contain a bang
                        // separator; other manifest URLs add nothing.
                        if (IntParsing.startsWith(urlString, "jar:file:", false)) {
                            int bang = TextSearch.indexOf(6, urlString, "!");
                            if (bang != -1) {
                                String separator = FilePath.DIRECTORY_SEPARATOR;
                                // Strips the four-character jar: prefix and everything from the
                                // bang on, so jar:file:/data/app.jar!/META-INF/MANIFEST.MF becomes
                                // the file URI file:/data/app.jar.
                                FilePath zipFilePath = ByteValue.toFilePath(new File(URI.create(urlString.substring(4, bang))));
                                ReadHandle handle = fileSystem.openReadOnly(zipFilePath);
                                ZipArchiveFileSystem zipFileSystem;
                                try {
                                    long size = handle.size();
                                    // An end of central directory record with no comment is 22
                                    // bytes, so a shorter file cannot be a zip and the scan starts
                                    // 22 bytes before the end.
                                    long scanOffset = size - 22L;
                                    if (scanOffset < 0L) {
                                        throw new IOException("not a zip: size=" + handle.size());
                                    }
                                    // The comment length is a 16-bit field, so the record can
                                    // start at most 22 + 65535 = 65558 bytes before the end; the
                                    // backward scan stops there or at the file start.
                                    long stopOffset = Math.max(size - 65558L, 0L);
                                    CentralDirectoryRecord record;
                                    int commentLength;
                                    // Scan backwards for the end of central directory record.
                                    while (true) {
                                        // A new reader is opened at every candidate offset and
                                        // closed in the finally block whether or not the signature
                                        // matches.
                                        LittleEndianReader reader = new LittleEndianReader(handle.sourceAt(scanOffset));
                                        try {
                                            // Compares the first four bytes with the end of
                                            // central directory signature; on a match the fields
                                            // are read in the record's little-endian order.
                                            if (reader.readIntLe() == 101010256) {
                                                // The & 0xffff and & 0xffffffffL masks read fields
                                                // as unsigned; without them a directory offset above
                                                // 2 GiB or a count above 32767 would turn negative.
                                                int diskNumber = reader.readShortLe() & 0xffff;
                                                int directoryDisk = reader.readShortLe() & 0xffff;
                                                long entryCount = reader.readShortLe() & 0xffff;
                                                // Entries on this disk must equal total entries and
                                                // both disk numbers must be zero, otherwise the
                                                // archive spans several disks and is rejected.
                                                if (entryCount != (reader.readShortLe() & 0xffff) || diskNumber != 0 || directoryDisk != 0) {
                                                    throw new IOException("unsupported zip: spanned");
                                                }
                                                // Skips the four-byte central directory size, which
                                                // is not needed to locate the entries.
                                                reader.skip(4L);
                                                long directoryOffset = reader.readIntLe() & 0xffffffffL;
                                                commentLength = reader.readShortLe() & 0xffff;
                                                record = new CentralDirectoryRecord(entryCount, directoryOffset, commentLength);
                                                reader.readString(commentLength);
                                                break;
                                            }
                                        } finally {
                                            reader.close();
                                        }
                                        // Moves back one byte per miss, because the comment's
                                        // length is unknown until the signature is found.
                                        scanOffset -= 1L;
                                        if (scanOffset < stopOffset) {
                                            throw new IOException("not a zip: end of central directory signature not found");
                                        }
                                    }
                                    // A zip64 locator just before the record replaces its counts and offset.
                                    long locatorOffset = scanOffset - 20L;
                                    // The zip64 locator is 20 bytes, so it is looked for only when
                                    // the end record starts more than 20 bytes into the file.
                                    if (locatorOffset > 0L) {
                                        LittleEndianReader locatorReader = new LittleEndianReader(handle.sourceAt(locatorOffset));
                                        try {
                                            // Without the locator signature the classic record's
                                            // count and offset are kept as they are.
                                            if (locatorReader.readIntLe() == 117853008) {
                                                int locatorDisk = locatorReader.readIntLe();
                                                long zip64RecordOffset = locatorReader.readLongLe();
                                                // The locator's total disk count must be 1 and its
                                                // disk number 0; any other value marks a spanned
                                                // archive.
                                                if (locatorReader.readIntLe() != 1 || locatorDisk != 0) {
                                                    throw new IOException("unsupported zip: spanned");
                                                }
                                                LittleEndianReader zip64Reader = new LittleEndianReader(handle.sourceAt(zip64RecordOffset));
                                                try {
                                                    int signature = zip64Reader.readIntLe();
                                                    if (signature != 101075792) {
                                                        throw new IOException("bad zip: expected "
                                                                + ZipSupport.toHexString(101075792) + " but was "
                                                                + ZipSupport.toHexString(signature));
                                                    }
                                                    // Skips the eight-byte record size and the two
                                                    // two-byte version fields to reach the disk numbers.
                                                    zip64Reader.skip(12L);
                                                    int zip64Disk = zip64Reader.readIntLe();
                                                    int zip64DirectoryDisk = zip64Reader.readIntLe();
                                                    long zip64EntryCount = zip64Reader.readLongLe();
                                                    if (zip64EntryCount != zip64Reader.readLongLe() || zip64Disk != 0 || zip64DirectoryDisk != 0) {
                                                        throw new IOException("unsupported zip: spanned");
                                                    }
                                                    // Skips the eight-byte central directory size before
                                                    // reading the directory offset.
                                                    zip64Reader.skip(8L);
                                                    long zip64DirectoryOffset = zip64Reader.readLongLe();
                                                    // Keeps the comment length from the classic record,
                                                    // since the zip64 record replaces only the entry
                                                    // count and directory offset.
                                                    record = new CentralDirectoryRecord(zip64EntryCount, zip64DirectoryOffset, commentLength);
                                                } catch (Throwable zip64Error) {
                                                    try {
                                                        zip64Reader.close();
                                                    } catch (Throwable closeError) {
                                                        ErrorUtils.addSuppressed(zip64Error, closeError);
                                                    }
                                                    throw zip64Error;
                                                }
                                                zip64Reader.close();
                                            }
                                        } catch (Throwable locatorError) {
                                            try {
                                                locatorReader.close();
                                            } catch (Throwable closeError) {
                                                ErrorUtils.addSuppressed(locatorError, closeError);
                                            }
                                            throw locatorError;
                                        }
                                        locatorReader.close();
                                    }
                                    ArrayList entries = new ArrayList();
                                    LittleEndianReader entryReader = new LittleEndianReader(handle.sourceAt(record.centralDirectoryOffset));
                                    try {
                                        long entryCount = record.entryCount;
                                        // Reads exactly entryCount consecutive central directory
                                        // entries from one reader positioned at the directory
                                        // offset.
                                        for (long i = 0L; i < entryCount; i += 1L) {
                                            ZipEntryInfo entry = ZipSupport.readEntry(entryReader);
                                            // Every local file header must lie before the central
                                            // directory; a single entry pointing at or past it
                                            // fails the whole archive.
                                            if (entry.localHeaderOffset >= record.centralDirectoryOffset) {
                                                throw new IOException("bad zip: local file header offset >= central directory offset");
                                            }
                                            FilePath root = ClasspathResourceFileSystem.ROOT;
                                            // Entries rejected by shouldInclude are skipped but
                                            // still consumed, so the reader stays aligned on the
                                            // next entry.
                                            if (DataStoreKt.shouldInclude(entry.path)) {
                                                entries.add(entry);
                                            }
                                        }
                                    } catch (Throwable entryError) {
                                        try {
                                            entryReader.close();
                                        } catch (Throwable closeError) {
                                            ErrorUtils.addSuppressed(entryError, closeError);
                                        }
                                        throw entryError;
                                    }
                                    entryReader.close();
                                    // The kept entries are indexed into a LinkedHashMap that backs
                                    // the zip file system for the archive path on the system file
                                    // system.
                                    LinkedHashMap index = ZipSupport.buildIndex(entries);
                                    zipFileSystem = new ZipArchiveFileSystem(zipFilePath, fileSystem, index);
                                } catch (Throwable error) {
                                    try {
                                        handle.close();
                                    } catch (Throwable closeError) {
                                        ErrorUtils.addSuppressed(error, closeError);
                                    }
                                    throw error;
                                }
                                // After a successful build the handle is closed and any error from
                                // that close is dropped, so it cannot discard the finished file
                                // system.
                                try {
                                    handle.close();
                                } catch (Throwable ignored) {
                                }
                                FilePath root = ClasspathResourceFileSystem.ROOT;
                                // Each archive contributes its zip file system paired with the
                                // shared ROOT path.
                                zipRoot = new ValuePair(zipFileSystem, root);
                            }
                        }
                        if (zipRoot != null) zips.add(zipRoot);
                    }
                    // Joins the directory pairs and the archive pairs into the returned
                    // collection.
                    return CollectionUtils.plus(folders, zips);
                }
                case 14: {
                    ClassLoader loader = (ClassLoader) ((LoaderHolder) ctx).loader;
                    // Loads both classes through the held loader; a missing class or method throws
                    // and escapes through sneakyThrow instead of yielding false.
                    Method method = loader.loadClass("androidx.window.extensions.WindowExtensionsProvider")
                            .getDeclaredMethod("getWindowExtensions");
                    Class<?> extensionsClass = loader.loadClass("androidx.window.extensions.WindowExtensions");
                    // True only when getWindowExtensions is public and declared to return exactly
                    // WindowExtensions.
                    return Boolean.valueOf(method.getReturnType().equals(extensionsClass) &&
                            Modifier.isPublic(method.getModifiers()));
                }
                case 15:
                    return SaveableStateRegistryWrapper.a((SaveableStateRegistryWrapper) ctx);
                case 16:
                    return RecordFormatter.format((FormattedRecord) ctx);
                case 17: {
                    LifecycleHolder owner = (LifecycleComponent) ctx;
                    // Each invocation registers a fresh LifecycleEventHandler bound to this owner.
                    owner.getLifecycle().addObserver(new LifecycleEventHandler((byte) 0, owner));
                    return UnitValue.INSTANCE;
                }
                case 18:
                    return Scrollable2DNode.b((Scrollable2DNode) ctx);
                case 19: {
                    AuthConfigOwner supabase = (AuthConfigOwner) ctx;
                    // Builds a class-kind descriptor under the provider config's fully qualified
                    // name with no type parameters, its elements supplied by AuthConfigBuilder.
                    return DataStoreKt.buildDescriptor("io.github.jan.supabase.gotrue.providers.builtin.DefaultAuthProvider.Config",
                            DescriptorKinds.CLASS_KIND, new TypeDescriptor[0],
                            new AuthConfigBuilder(supabase, (byte) 0));
                }
                case 20:
                    return SearchBarKt.x((PredictiveBackState) ctx);
                case 21:
                    return SearchBarState.a((SearchBarState) ctx);
                case 22:
                    return SeekPreviewFrameProvider.lazyFrameSource((SeekPreviewFrameProvider) ctx);
                case 23:
                    return SeekableTransitionState.a((SeekableTransitionState) ctx);
                case 24:
                    // Returns the captured value itself, acting as a constant supplier.
                    return ctx;
                case 25: {
                    BuiltDescriptor descriptor = (BuiltDescriptor) ctx;
                    return ParcelWriter.combine(descriptor, descriptor.typeParameters);
                }
                case 26:
                    // Resolves only the first list element; an empty list makes ArrayList.get
                    // throw IndexOutOfBoundsException.
                    return ((ListEntry) ((ArrayList) ctx).get(0)).resolve();
                case 27:
                    return ShaderBrushSpan.a((ShaderBrushSpan) ctx);
                case 28:
                    return SheetState.b((SheetState) ctx);
                default:
                    return SliderState.a((SliderState) ctx);
            }
        } catch (Throwable thrown) {
            // Catches every throwable, including checked ones such as IOException,
            // URISyntaxException from toURI and reflection exceptions, and rethrows the same
            // object; the leading throw only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, and the
        // generic throws clause spares callers from declaring it.
        throw (T) thrown;
    }
}
