package persistence;

/** A dependency of UploadTask; get() only casts and hands it on. */
public interface EventStorage {
}
