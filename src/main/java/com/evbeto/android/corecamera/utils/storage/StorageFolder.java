package com.evbeto.android.corecamera.utils.storage;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Wraps either a File or a DocumentFile. Each setter clears the other field, so at most one is
 * set.
 */
public final class StorageFolder {
    private String name = null;
    private File rawFile = null;
    private DocumentFile documentFile = null;

    private StorageFolder() {
    }

    public StorageFolder(File file) {
        setRawFile(file);
    }

    public StorageFolder(DocumentFile documentFile) {
        setDocumentFile(documentFile);
    }

    public StorageFolder(Context context, String uriPath) {
        Uri uri = Uri.parse(uriPath);
        // uriPath must carry a scheme. "file" gives a raw file; any other scheme is treated as a
        // document tree URI.
        if (uri.getScheme().equals("file"))
            setRawFile(new File(uri.getPath()));
        else
            setDocumentFile(DocumentFile.fromTreeUri(context, uri));
    }

    private void setDocumentFile(DocumentFile documentFile) {
        this.documentFile = documentFile;
        rawFile = null;
    }

    private void setRawFile(File rawFile) {
        documentFile = null;
        this.rawFile = rawFile;
    }

    /**
     * On a raw file only a path is built and nothing is created on disk. On a document tree an
     * existing child of that name is reused, otherwise a file with the given mime is created; if
     * the provider creates none, this throws FileNotFoundException.
     */
    public StorageFolder getOrCreateChild(String mime, String name) throws FileNotFoundException {
        StorageFolder folder;
        if (isRawFile()) {
            File file = new File(getRawFile(), name);
            folder = new StorageFolder(file);
        } else {
            DocumentFile file = getDocumentFile().findFile(name);
            if (file != null)
                folder = new StorageFolder(file);
            else {
                file = getDocumentFile().createFile(mime, name);
                if (file == null)
                    throw new FileNotFoundException(name);
                folder = new StorageFolder(file);
            }
        }
        return folder;
    }

    /**
     * When both fields are null this is false, so the document branches run.
     */
    public boolean isRawFile() {
        return rawFile != null;
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public File getRawFile() {
        return rawFile;
    }

    public boolean exists() {
        return isRawFile() ? getRawFile().exists() : getDocumentFile().exists();
    }

    public Uri getUri() {
        return isRawFile() ? Uri.fromFile(getRawFile()) : getDocumentFile().getUri();
    }

    /**
     * A document tree entry rather than a raw file.
     */
    public boolean isExternal() {
        return !isRawFile();
    }

    /**
     * The File behind a document tree entry's URI, or null when it can't be found.
     */
    public File getExternalFile(Context context) {
        return StorageUtils.getFileFromUri(context, getUri());
    }

    /**
     * The folder exists and is a folder.
     */
    public boolean isAvailable() {
        return isRawFile() ? getRawFile().isDirectory() : getDocumentFile().isDirectory();
    }

    public boolean delete() {
        return isRawFile() ? getRawFile().delete() : getDocumentFile().delete();
    }
}
