package quavero.videospycamera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays the device's documents provider for the tests: a picked folder is a folder on disk, and a
 * document id is a file's path. It answers the calls that DocumentFile makes, as a plain
 * ContentProvider, since Robolectric queries providers in the form DocumentsProvider refuses.
 */
public class FolderProvider extends ContentProvider {
    static final String AUTHORITY = "quavero.test.documents";
    /** Folders that the device lets no one write to (the tests run as root, who may write anywhere). */
    static final Set<String> READ_ONLY = new HashSet<>();

    /** Registers the provider and returns the tree uri of a folder, as a folder picker gives it. */
    static Uri tree(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File file = new File(DocumentsContract.getDocumentId(uri));
        if (uri.getPath().endsWith("/children")) {
            File[] files = file.listFiles();
            for (File child : files == null ? new File[0] : files)
                add(cursor, child);
        } else {
            add(cursor, file);
        }
        return cursor;
    }

    private void add(MatrixCursor cursor, File file) {
        if (!file.exists())
            return;
        int flags = 0;
        if (file.canWrite() && !READ_ONLY.contains(file.getPath()))
            flags = file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getPath()).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "video/mp4")
                .add(Document.COLUMN_FLAGS, flags).add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    /** DocumentsContract's createDocument and deleteDocument. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        File file = new File(DocumentsContract.getDocumentId(uri));
        Bundle out = new Bundle();
        if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
            File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
            try {
                created.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, created.getPath()));
        } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
            file.delete();
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
