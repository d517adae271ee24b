/*
 * Keeps diagnostic JSON records, one per line, in daily files named support-yyyy-MM-dd.jsonl by
 * the UTC date of the injected clock, alongside older events-/crash- files that are only retained,
 * pruned and exported. append and every read path call prune first, which deletes files past the
 * retention window and then the oldest files until the size cap fits. Each daily file has a
 * .trigger sidecar holding one long, the byte count eligible for upload; append maintains it and
 * uploadFiles/openUpload report it. All public instance methods synchronize on the store, so
 * appends, pruning and listing within one instance do not interleave.
 */
package com.mirafen.pos.diagnostics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.LongSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Support records in one UTC daily JSONL file, each with a ".trigger" file holding its upload watermark. */
public final class DiagnosticStore {
  /**
   * Size cap over all retained data files of this store, daily and legacy, at 256 MiB by default;
   * the .trigger sidecars are not counted.
   */
  public static final long MAX_BYTES = 256L * 1024 * 1024;
  /**
   * Retention counts calendar days including today, so 30 keeps today's file and the 29 before it.
   */
  public static final int RETENTION_DAYS = 30;
  private static final Gson JSON = new Gson();
  private final File directory;
  private final long maxBytes;
  private final int days;
  private final LongSupplier clock;
  public DiagnosticStore(File directory) {
    this(directory, MAX_BYTES, RETENTION_DAYS, () -> System.currentTimeMillis());
  }
  /**
   * The clock returns epoch milliseconds and decides both today's file name and the age cutoffs in
   * prune.
   */
  DiagnosticStore(File directory, long maxBytes, int days, LongSupplier clock) {
    this.directory = directory;
    this.maxBytes = maxBytes;
    this.days = days;
    this.clock = clock;
  }

  /**
   * Dates are formatted in UTC whatever the device zone, so a new file starts at 00:00 UTC; a
   * fresh SimpleDateFormat is built per call because that class is not thread-safe.
   */
  private String day(long time) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(time));
  }
  private File current() {
    return new File(directory, "support-" + day(clock.getAsLong()) + ".jsonl");
  }
  private List<File> daily() {
    File[] files = directory.listFiles((d, name) -> name.matches("support-\\d{4}-\\d{2}-\\d{2}\\.jsonl"));
    List<File> result = new ArrayList<>();
    if (files != null) Collections.addAll(result, files);
    // Name order is date order because the date is zero-padded yyyy-MM-dd, so the last element is
    // the newest day.
    result.sort(Comparator.comparing(File::getName));
    return result;
  }
  /** Daily files followed by the legacy events/crash files. */
  private List<File> retained() {
    List<File> result = daily();
    // Legacy files are appended unsorted after the daily ones; current() never names one and
    // uploadFiles never lists one.
    File[] legacy = directory.listFiles((d, name) -> name.matches("(events|crash)-[0-9]+\\.jsonl"));
    if (legacy != null) Collections.addAll(result, legacy);
    return result;
  }
  private void prune(long incoming) throws IOException {
    // The cutoff name is today minus days-1 days; file names compare as strings, so any daily file
    // whose date sorts earlier is deleted.
    String oldest = "support-" + day(clock.getAsLong() - (long) (days - 1) * 86_400_000L) + ".jsonl";
    for (File file : daily()) if (file.getName().compareTo(oldest) < 0) delete(file);
    for (File file : retained()) {
      // Legacy names carry no date, so their age comes from lastModified against a full days × 24
      // h window.
      if (!file.getName().startsWith("support-") && file.lastModified() < clock.getAsLong() - (long) days * 86_400_000L) delete(file);
    }
    List<File> files = retained();
    // Oldest-modified first, so space comes from the least recently written files; today's file is
    // skipped, so the loop can end with the total still above the cap.
    files.sort(Comparator.comparingLong(File::lastModified));
    long total = 0;
    for (File file : files) total += file.length();
    for (File file : files) {
      // incoming reserves room for the record about to be written; the read paths pass 0.
      if (total + incoming <= maxBytes) return;
      if (!file.equals(current())) {
        total -= file.length();
        delete(file);
      }
    }
  }
  /** Appends a record to today's file; critical records are synced to disk. */
  public synchronized void append(JsonObject record, boolean critical) throws IOException {
    if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Support log directory unavailable");
    byte[] line = (JSON.toJson(record) + "\n").getBytes(StandardCharsets.UTF_8);
    // The extra byte covers the newline that may be inserted when the file does not already end
    // with one.
    prune(line.length + 1L);
    File day = current();
    File triggerFile = new File(directory, day.getName() + ".trigger");
    long trigger;
    try {
      // Watermark before this record: the stored value, or the current file length when the
      // sidecar is missing or unreadable.
      trigger = triggerFile.exists() ? readWatermark(triggerFile) : day.length();
    } catch (IOException ignored) {
      trigger = day.length();
    }
    // Non-critical records keep a final bounded area free for one capacity marker;
    // critical records may use all but a minimal reserve.
    long nonCriticalMarkerReserve = Math.min(1024L * 1024L, maxBytes / 8L);
    // With the default 256 MiB cap the reserve is min(1 MiB, 32 MiB) = 1 MiB, so non-critical
    // records stop at 255 MiB while critical ones may reach 256 MiB minus 512 bytes.
    long allowed = critical ? maxBytes - 512L : maxBytes - nonCriticalMarkerReserve;
    if (day.length() + line.length + 1L > allowed) {
      // The marker is added only while room for it remains and only if the last 256 bytes do not
      // already hold one, so repeated rejections add one marker, not many; the record is refused
      // either way.
      if (day.length() < maxBytes - 256L) {
        try (RandomAccessFile raf = new RandomAccessFile(day, "rw")) {
          long markerFrom = Math.max(0, raf.length() - 256L);
          raf.seek(markerFrom);
          byte[] tail = new byte[(int) (raf.length() - raf.getFilePointer())];
          raf.readFully(tail);
          if (!new String(tail, StandardCharsets.UTF_8).contains("LOG_CAPACITY_REACHED")) {
            raf.seek(raf.length());
            raf.write("\n{\"type\":\"LOG_CAPACITY_REACHED\",\"details\":\"Records omitted: daily storage capacity exhausted\"}\n".getBytes(StandardCharsets.UTF_8));
            raf.getFD().sync();
          }
        }
      }
      throw new IOException("Support log capacity reached");
    }
    try (RandomAccessFile raf = new RandomAccessFile(day, "rw")) {
      long existingLength = raf.length();
      // A missing final newline is added first so the new record starts on its own line.
      if (existingLength > 0) {
        raf.seek(existingLength - 1);
        if (raf.read() != '\n') raf.write('\n');
      }
      raf.seek(raf.length());
      raf.write(line);
      // Only critical records force an fsync; others may still sit in the OS cache.
      if (critical) raf.getFD().sync();
    }
    // Upload activity records leave the watermark where it was; other records advance it to the end of the file.
    if (!record.has("upload_activity") || !record.get("upload_activity").getAsBoolean()) trigger = day.length();
    // The sidecar is overwritten with an 8-byte big-endian long; example: a 1,000-byte file with
    // watermark 1,000 gets a 200-byte upload record, so the length becomes 1,200 while the sidecar
    // stays at 1,000.
    try (RandomAccessFile raf = new RandomAccessFile(triggerFile, "rw")) { raf.writeLong(trigger); }
  }
  private long readWatermark(File file) throws IOException {
    // Reads the first 8 bytes as a big-endian long to match writeLong; a shorter file throws
    // EOFException, which the callers replace with the file length.
    try (DataInputStream input = new DataInputStream(new FileInputStream(file))) { return input.readLong(); }
  }
  private UploadFile uploadFile(File file) throws IOException {
    File triggerFile = new File(directory, file.getName() + ".trigger");
    long trigger;
    try {
      trigger = triggerFile.exists() ? readWatermark(triggerFile) : file.length();
    } catch (IOException ignored) {
      trigger = file.length();
    }
    // Characters 8 to 17 of support-yyyy-MM-dd.jsonl are the date, since the "support-" prefix is
    // 8 characters long.
    return new UploadFile(file.getName().substring(8, 18), file.length(), file.lastModified(), trigger);
  }
  public synchronized String read() throws IOException {
    prune(0);
    List<File> files = daily();
    if (files.isEmpty()) return "No daily support records yet.";
    File newest = files.get(files.size() - 1);
    try (RandomAccessFile raf = new RandomAccessFile(newest, "r")) {
      // Example: a 250,000-byte file is read from 150,000, then skips past the next newline so the
      // text begins with a whole record.
      long start = Math.max(0, raf.length() - 100_000);
      raf.seek(start);
      if (start > 0) while (raf.getFilePointer() < raf.length() && raf.read() != '\n') {
      }
      byte[] bytes = new byte[(int) (raf.length() - raf.getFilePointer())];
      raf.readFully(bytes);
      String tail = new String(bytes, StandardCharsets.UTF_8);
      return newest.getName() + " (UTC). Latest records; share archive for all retained days.\n" + tail;
    }
  }
  /** Date, size and upload watermark of one daily file. */
  public static final class UploadFile {
    public final String date;
    public final long length;
    /** Bytes eligible for upload, taken from the watermark. */
    public final long eligibleLength;
    public final long modified;
    /**
     * Without a watermark, the whole length counts as eligible.
     */
    UploadFile(String date, long length, long modified) { this(date, length, modified, length); }
    UploadFile(String date, long length, long modified, long eligibleLength) { this.date = date; this.length = length; this.eligibleLength = eligibleLength; this.modified = modified; }
    /**
     * The fingerprint depends only on the eligible byte count, so trailing upload-activity
     * records, which leave the watermark unchanged, do not change it.
     */
    public String fingerprint() { return "eligible:" + eligibleLength; }
  }
  /** An open stream over one daily file together with its upload metadata. */
  public static final class UploadSnapshot implements AutoCloseable {
    public final UploadFile file;
    public final InputStream input;
    UploadSnapshot(UploadFile file, InputStream input) { this.file = file; this.input = input; }
    /**
     * Closing the snapshot closes only the stream; UploadFile holds plain values.
     */
    @Override public void close() throws IOException { input.close(); }
  }
  public synchronized List<UploadFile> uploadFiles() throws IOException {
    prune(0);
    List<UploadFile> result = new ArrayList<>();
    for (File file : daily()) result.add(uploadFile(file));
    // Reversed so the newest day comes first.
    Collections.reverse(result);
    return result;
  }
  public synchronized UploadSnapshot openUpload(String date) throws IOException {
    // Only a yyyy-MM-dd shape of digits and hyphens is accepted, so the built path can only name a
    // support-*.jsonl file in this directory.
    if (date == null || !date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) throw new IllegalArgumentException("Invalid log date");
    File file = new File(directory, "support-" + date + ".jsonl");
    // The stream is opened before the metadata is read, so an absent day fails here with
    // FileNotFoundException.
    InputStream input = new FileInputStream(file);
    return new UploadSnapshot(uploadFile(file), input);
  }
  public synchronized void exportArchive(File destination) throws IOException { exportArchive(destination, null); }
  /** Writes all retained files, plus the other store's files under uploads/, into one zip archive. */
  public synchronized void exportArchive(File destination, DiagnosticStore transfers) throws IOException {
    prune(0);
    // This store's files go at the zip root; the transfers store adds its own under uploads/ in
    // the same stream.
    try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destination)))) {
      byte[] buffer = new byte[8192];
      for (File file : retained()) {
        zip.putNextEntry(new ZipEntry(file.getName()));
        try (InputStream input = new FileInputStream(file)) {
          int count;
          while ((count = input.read(buffer)) != -1) zip.write(buffer, 0, count);
        }
        zip.closeEntry();
      }
      // This store's lock stays held while the other store's lock is taken, so both are locked
      // while its files are copied.
      if (transfers != null) transfers.appendArchive(zip);
    }
  }
  /**
   * Prunes with the other store's own limits, then writes entries but leaves closing the zip to
   * the caller.
   */
  private synchronized void appendArchive(ZipOutputStream zip) throws IOException {
    prune(0);
    byte[] buffer = new byte[8192];
    for (File file : retained()) {
      zip.putNextEntry(new ZipEntry("uploads/" + file.getName()));
      try (InputStream input = new FileInputStream(file)) {
        int count;
        while ((count = input.read(buffer)) != -1) zip.write(buffer, 0, count);
      }
      zip.closeEntry();
    }
  }
  /**
   * Removes a data file and then its .trigger sidecar; an already missing file is skipped, and a
   * failed delete stops pruning with an IOException.
   */
  private static void delete(File file) throws IOException { if (file.exists() && !file.delete()) throw new IOException("Support log cleanup failed"); File trigger = new File(file.getPath() + ".trigger"); if (trigger.exists() && !trigger.delete()) throw new IOException("Support log index cleanup failed"); }
  /** Classifies a failure chain by its class names and messages. */
  public static String errorKind(Throwable failure) {
    Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    Throwable current = failure;
    // Follows at most five throwables down the cause chain; the identity set ends the walk early
    // on a cause cycle.
    for (int depth = 0; current != null && depth < 5 && seen.add(current); depth++, current = current.getCause()) {
      // A null message becomes the text "null"; the checks run in order, so a foreign-key message
      // wins over the generic SQLite constraint class name.
      String mixed = (current.getClass().getName() + " " + current.getMessage()).toLowerCase(Locale.US);
      if (mixed.contains("foreign key")) return "FOREIGN_KEY_CONSTRAINT";
      if (mixed.contains("sqliteconstraint")) return "DATABASE_CONSTRAINT";
      if (mixed.contains("sqlitefull") || mixed.contains("enospc")) return "STORAGE_FULL";
    }
    return "EXCEPTION";
  }
  /** Bounded stack of class names and frames; exception messages are left out. */
  public static String stack(Throwable failure) {
    StringBuilder output = new StringBuilder();
    Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    Throwable current = failure;
    for (int depth = 0; current != null && depth < 5 && seen.add(current); depth++, current = current.getCause()) {
      output.append(current.getClass().getName()).append('\n');
      StackTraceElement[] frames = current.getStackTrace();
      // Up to 40 frames for each of up to 5 throwables, then the whole text is cut to 12,000
      // characters.
      for (int index = 0; index < Math.min(40, frames.length); index++) output.append("  at ").append(frames[index]).append('\n');
    }
    return output.substring(0, Math.min(output.length(), 12_000));
  }
  /** Replaces characters outside a safe set with '_' and caps the label at 240 characters. */
  public static String safeLabel(String value) {
    if (value == null) return "";
    // Example: "a b?c" becomes "a b_c"; letters, digits, space, underscore, dot, slash, colon,
    // dollar, equals and hyphen pass through.
    String cleaned = value.replaceAll("[^A-Za-z0-9_./:$ =-]", "_");
    return cleaned.substring(0, Math.min(cleaned.length(), 240));
  }
  public static String endpoint(String uri) {
    if (uri == null) return "unknown";
    return safeLabel(uri.replaceFirst("^[a-zA-Z]+://[^/]*", "").split("[?#]", 2)[0]);
  }
}
