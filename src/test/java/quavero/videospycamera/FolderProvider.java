package quavero.videospycamera;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays the device's documents provider for the tests: a picked folder is a folder on disk, and a
 * document id is a file's path.
 */
public class FolderProvider extends DocumentsProvider {
    static final String AUTHORITY = "quavero.test.documents";
    static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    /** Registers the provider and returns the tree uri of a folder, as a folder picker gives it. */
    static Uri tree(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        add(cursor, new File(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        File[] files = new File(parentDocumentId).listFiles();
        for (File file : files == null ? new File[0] : files)
            add(cursor, file);
        return cursor;
    }

    private void add(MatrixCursor cursor, File file) {
        if (!file.exists())
            return;
        int flags = 0;
        if (file.canWrite())
            flags = file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        String mime = file.isDirectory() ? Document.MIME_TYPE_DIR : "video/mp4";
        cursor.addRow(new Object[]{file.getPath(), file.getName(), mime, flags, file.length(), file.lastModified()});
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(parentDocumentId, displayName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return file.getPath();
    }

    @Override
    public void deleteDocument(String documentId) {
        new File(documentId).delete();
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
