/*
 * Resolves, reads, writes and deletes certificate and private-key files in the directory basePath,
 * choosing file names by the PKI type and store format read from the shared DiskStore.
 * resolveFilePath does the name mapping; writeFile and readFile both call it first and work on the
 * path it returns, while deleteFiles walks the directory itself. Each public method brackets its
 * work with START_ENTRY and END_ENTRY log calls, and MagicXSign_Exception's shared nesting depth
 * only drops when END_ENTRY is logged. Error-level log calls in this class may throw a
 * MagicXSign_Exception at some configured log levels instead of just recording the message.
 */
package com.soltato.magicxsign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class CertFileManager {
	private static final String MAGICXSIGN_DISK_CERT_TAG = "MagicXSign_DISK/CERT_PROC";

	/**
	 * pkiType is not stored here; every PKI type check reads it back from diskStore through
	 * DiskStore.getPkiType.
	 */
	public CertFileManager(DiskStore diskStore, int pkiType, String dirPath, String fileName) {
		this.pkiConfig = diskStore;
		this.basePath = null;
		this.fileBaseName = null;
		this.basePath = dirPath;
		this.fileBaseName = fileName;
	}

	/**
	 * Loops because one read may return fewer bytes than asked, counting until totalRead reaches
	 * buffer.length; if the stream ends first it throws, so a file that got shorter after its
	 * length was taken fails to read. readFile passes offset 0.
	 */
	private static int readFully(FileInputStream fis, byte[] buffer, int offset) throws Exception {
		int totalRead = 0;
		int bufferLen = buffer.length;
		while (totalRead < bufferLen) {
			int readCount = fis.read(buffer, (offset + totalRead), (bufferLen - totalRead));
			if (readCount == -1) {
				throw new Exception("Recv Error");
			}
			totalRead += readCount;
		}
		return totalRead;
	}

	/**
	 * keyType 1 picks the sig/sign names and any other value the env/km names; fileType 4 picks
	 * the certificate name and any other value the key name. For example, pkiType 2, fileBaseName
	 * "user", keyType 1 and fileType 4 give basePath + "/user_sig.cer". Returns null when basePath
	 * is null or the PKI type is unsupported.
	 */
	public final String resolveFilePath(int keyType, int fileType) throws MagicXSign_Exception {
		MagicXSign_Exception.logMessage(MAGICXSIGN_DISK_CERT_TAG, "getFilePath",
				MagicXSign_Exception.START_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
		MagicXSign_Exception.logMessage(MAGICXSIGN_DISK_CERT_TAG,
				"KeyType [" + keyType + "], FileType[" + fileType + "]",
				MagicXSign_Exception.CONTENT_ENTRY, MagicXSign_Exception.DEBUG_TRACE);

		String resultPath = null;
		if (this.basePath != null) {
			String basePrefix = this.basePath + "/";
			if (basePrefix == null) {
				throw new MagicXSign_Exception("Full Path String Allocation is Failed", 1002);
			}

			int pkiType = DiskStore.getPkiType(this.pkiConfig);
			if (pkiType == 2) {
				// GPKI: certificate and key are stored as <name>_sig.* / <name>_env.*
				if (keyType == 1) {
					if (fileType == 4) {
						resultPath = basePrefix + fileBaseName + "_sig.cer";
					} else {
						resultPath = basePrefix + fileBaseName + "_sig.key";
					}
				} else {
					if (fileType == 4) {
						resultPath = basePrefix + fileBaseName + "_env.cer";
					} else {
						resultPath = basePrefix + fileBaseName + "_env.key";
					}
				}
			} else if ((pkiType == 1 || pkiType == 4 || pkiType == 8 || pkiType == 153)) {
				int selectedType = 0;
				File[] fileList;
				String matchedName = null;

				// Store format 3 uses fixed names; except for signCert.der, each name is matched
				// case-insensitively against the directory so an existing file keeps its exact
				// casing, e.g. a listed SIGNPRI.KEY yields basePrefix + "SIGNPRI.KEY".
				if (DiskStore.getStoreFormat(this.pkiConfig) == 3) {
					if (keyType == 1) {
						if (fileType == 4) {
							String matchedFileName = fileBaseName;
							matchedName = "signCert.der";
							// When fileBaseName equals signCert.der ignoring case, fileBaseName's
							// own casing is used; no directory listing is done for this file.
							if (matchedFileName.toLowerCase().equals(matchedName.toLowerCase())) {
								resultPath = basePrefix + fileBaseName;
							} else {
								resultPath = basePrefix + matchedName;
							}
						} else {
							fileList = new File(basePrefix).listFiles();
							// listFiles returns null for a missing or unreadable directory; the
							// empty array then makes the search fall through to the default name.
							if (fileList == null) {
								fileList = new File[0];
							}
							String targetKeyName = "signPri.key";
							// If several entries match ignoring case, the last listed one wins,
							// and an exception on any entry clears an earlier match.
							for (int rootIndex = 0; rootIndex < fileList.length; rootIndex++) {
								try {
									if (fileList[rootIndex].getName().toLowerCase().equals(targetKeyName.toLowerCase())) {
										matchedName = fileList[rootIndex].getName();
									}
								} catch (Exception ex) {
									matchedName = null;
								}
							}

							if (matchedName != null) {
								resultPath = basePrefix + matchedName;
							} else {
								resultPath = basePrefix + targetKeyName;
							}
						}
					} else {
						fileList = new File(basePrefix).listFiles();
						if (fileList == null) {
							fileList = new File[0];
						}
						if (fileType == 4) {
							String envCertName = "kmCert.der";
							for (selectedType = 0; selectedType < fileList.length; selectedType++) {
								try {
									if (fileList[selectedType].getName().toLowerCase().equals(envCertName.toLowerCase())) {
										matchedName = fileList[selectedType].getName();
									}
								} catch (Exception ex) {
									matchedName = null;
								}
							}

							if (matchedName != null) {
								resultPath = basePrefix + matchedName;
							} else {
								resultPath = basePrefix + envCertName;
							}
						} else {
							String envKeyName = "kmPri.key";
							for (selectedType = 0; selectedType < fileList.length; selectedType++) {
								try {
									if (fileList[selectedType].getName().toLowerCase().equals(envKeyName.toLowerCase())) {
										matchedName = fileList[selectedType].getName();
									}
								} catch (Exception ex) {
									matchedName = null;
								}
							}

							if (matchedName != null) {
								resultPath = basePrefix + matchedName;
							} else {
								resultPath = basePrefix + envKeyName;
							}
						}
					}
				} else if (DiskStore.getPkiType(this.pkiConfig) == 8 && DiskStore.getStoreFormat(this.pkiConfig) == 2) {
					if (keyType == 1) {
						if (fileType == 4) {
							resultPath = basePrefix + fileBaseName + "_sig.cer";
						} else {
							resultPath = basePrefix + fileBaseName + "_sig.key";
						}
					} else {
						if (fileType == 4) {
							resultPath = basePrefix + fileBaseName + "_env.cer";
						} else {
							resultPath = basePrefix + fileBaseName + "_env.key";
						}
					}
				} else {
					// Every other supported combination maps to one file named fileBaseName, so
					// keyType and fileType have no effect.
					resultPath = basePrefix + fileBaseName;
				}
			} else {
				// resultPath stays null; at log levels where error entries throw, the writeLog
				// call below raises a MagicXSign_Exception instead.
				StringBuilder sb = new StringBuilder();
				sb.append("Not Supported PKI TYPE[");
				sb.append(DiskStore.getPkiType(this.pkiConfig));
				sb.append("]");
				MagicXSign_Exception.writeLog(MAGICXSIGN_DISK_CERT_TAG, 1013, sb.toString(),
						MagicXSign_Exception.CONTENT_ENTRY, MagicXSign_Exception.DEBUG_ERROR);
			}
		} else {
			// A null basePath only logs a warning and leads to a null return.
			MagicXSign_Exception.logMessage(MAGICXSIGN_DISK_CERT_TAG, "Certificate Path is invalid",
					MagicXSign_Exception.CONTENT_ENTRY, MagicXSign_Exception.DEBUG_WARNING);
		}

		MagicXSign_Exception.logMessage(MAGICXSIGN_DISK_CERT_TAG, "getFilePath",
				MagicXSign_Exception.END_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
		return resultPath;
	}

	/**
	 * Deletes each writable entry directly inside basePath, then the directory itself; for pkiType
	 * 2 only entries whose name contains fileBaseName are deleted and the directory is kept, so
	 * the result is the last file deletion's outcome, or false when none matched. Returns false
	 * when the directory does not exist.
	 */
	public final boolean deleteFiles() throws IOException {
		MagicXSign_Exception.logMessage("MagicXSign_DISK/CERT_PROC", "Delete",
				MagicXSign_Exception.START_ENTRY, MagicXSign_Exception.DEBUG_TRACE);

		boolean isDeleted = false;
		String tag = "MagicXSign_DISK/CERT_PROC";

		File dirFile = new File(this.basePath);
		if (dirFile.exists()) {
			String[] fileList = dirFile.list();

			for (int index = 0; index < fileList.length; index++) {
				File fp = new File(this.basePath + "/" + fileList[index]);
				// Entries that cannot be written are skipped without affecting the result.
				if (fp.canWrite()) {
					MagicXSign_Exception.logMessage(tag, "Find File is Success", 2, MagicXSign_Exception.DEBUG_TRACE);

					StringBuilder sb = new StringBuilder();
					sb.append("FindPath : ");
					sb.append(fp.getName());
					MagicXSign_Exception.logMessage(tag, sb.toString(), 2, MagicXSign_Exception.DEBUG_TRACE);

					if (DiskStore.getPkiType(this.pkiConfig) == 2) {
						sb = new StringBuilder();
						sb.append("Delete GPKI Cert and key contains ");
						sb.append(this.fileBaseName);
						MagicXSign_Exception.logMessage(tag, sb.toString(), 2, MagicXSign_Exception.DEBUG_TRACE);

						if (!fp.getName().contains(this.fileBaseName)) {
							continue;
						}
					}

					DiskStore.prepareForDelete(this.pkiConfig, fp);
					isDeleted = fp.delete();

					// The first failed deletion logs an error, which may throw, otherwise returns
					// false at once and leaves the remaining entries in place.
					if (!isDeleted) {
						MagicXSign_Exception.writeLog(tag,
								13000,
								"Delete File[" + fileList[index] + "] is Failed",
								MagicXSign_Exception.CONTENT_ENTRY,
								MagicXSign_Exception.DEBUG_ERROR);
						MagicXSign_Exception.logMessage(tag, "Delete",
								MagicXSign_Exception.END_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
						return isDeleted;
					}
				}
			}

			// File.delete fails on a non-empty directory, so a skipped non-writable entry or a
			// non-matching file makes this return false.
			if (DiskStore.getPkiType(this.pkiConfig) != 2) {
				DiskStore.prepareForDelete(this.pkiConfig, dirFile);
				isDeleted = dirFile.delete();
			}
		}

		StringBuilder resultSb = new StringBuilder();
		resultSb.append("Is Deleted File=>");
		resultSb.append(isDeleted);
		MagicXSign_Exception.logMessage(tag, resultSb.toString(), MagicXSign_Exception.CONTENT_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
		MagicXSign_Exception.logMessage(tag, "Delete",
				MagicXSign_Exception.END_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
		return isDeleted;
	}

	/**
	 * Overwrites the resolved file and returns true only when it already exists and is writable;
	 * File.canWrite is false for a missing file, so no new file is created and false is returned.
	 * resolveFilePath itself is called outside the try, so its exceptions propagate directly.
	 */
	public final boolean writeFile(int keyType, int fileType, byte[] data) throws MagicXSign_Exception {
		MagicXSign_Exception.logMessage("MagicXSign_DISK/CERT_PROC", "Update", MagicXSign_Exception.START_ENTRY,
				MagicXSign_Exception.DEBUG_TRACE);
		String tag = "MagicXSign_DISK/CERT_PROC";
		String filePath = resolveFilePath(keyType, fileType);
		try {
			if (filePath != null) {
				MagicXSign_Exception.logMessage(tag, "FullPath=" + filePath, MagicXSign_Exception.CONTENT_ENTRY,
						MagicXSign_Exception.DEBUG_TRACE);
				File fp = new File(filePath);
				if (fp.canWrite()) {
					FileOutputStream fos = new FileOutputStream(fp);
					try {
						fos.write(data, 0, data.length);
						fos.flush();
					} finally {
						fos.close();
					}
					return true;
				}
			} else {
				// Thrown inside the try so it goes through logExceptionWithCode below, where its
				// own code 1002 replaces 2503.
				throw new MagicXSign_Exception("Full Path String Allocation is Failed", 1002);
			}
		} catch (Exception e) {
			// Other exceptions, such as I/O failures, are logged with code 2503; depending on the
			// log level this call may rethrow instead of returning.
			MagicXSign_Exception.logExceptionWithCode(tag, e, 2503);
		}
		MagicXSign_Exception.logMessage(tag, "Update", MagicXSign_Exception.END_ENTRY,
				MagicXSign_Exception.DEBUG_TRACE);
		return false;
	}

	/**
	 * Returns the whole file content, or null when the path is null, the entry is not a readable
	 * regular file, or reading fails; each of these cases is logged at error level and so may
	 * throw instead.
	 */
	public final byte[] readFile(int keyType, int fileType) throws MagicXSign_Exception, IOException {
		MagicXSign_Exception.logMessage("MagicXSign_DISK/CERT_PROC", "getFileBin",
				MagicXSign_Exception.START_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
		byte[] resultData = null;
		String tag = "MagicXSign_DISK/CERT_PROC";
		String filePath = resolveFilePath(keyType, fileType);
		String filePathDisplay;
		if (filePath != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("FullPath=");
			sb.append(filePath);
			filePathDisplay = sb.toString();
			MagicXSign_Exception.logMessage(tag, filePathDisplay, MagicXSign_Exception.CONTENT_ENTRY,
					MagicXSign_Exception.DEBUG_TRACE);
			File fp = new File(filePath);
			if (fp.isFile()) {
				if (fp.canRead()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(fp);
						// The buffer is sized from File.length at this moment and readFully must
						// fill it completely.
						resultData = new byte[(int) fp.length()];
						readFully(fis, resultData, 0);
					} catch (Exception e) {
						resultData = null;
						StringBuilder sb2 = new StringBuilder();
						sb2.append("Read File is Failed : ");
						sb2.append(e.getMessage());
						MagicXSign_Exception.writeLog(tag,
								2500,
								sb2.toString(),
								MagicXSign_Exception.CONTENT_ENTRY,
								MagicXSign_Exception.DEBUG_ERROR);
					} finally {
						// The stream is closed whether the read succeeded or not, and an
						// IOException from close propagates to the caller.
						if (fis != null) {
							fis.close();
						}
					}
				} else {
					MagicXSign_Exception.writeLog(tag, 2500, "Cannot Read a File. File may be not exist or cannot be access",
							MagicXSign_Exception.CONTENT_ENTRY,
							MagicXSign_Exception.DEBUG_ERROR);
				}
			} else {
				MagicXSign_Exception.writeLog(tag, 2500, "Cannot Read a File. File may be not exist or cannot be access",
						MagicXSign_Exception.CONTENT_ENTRY,
						MagicXSign_Exception.DEBUG_ERROR);
			}
		} else {
			MagicXSign_Exception
					.writeLog(tag, 1505, "Full Path is Invalid", MagicXSign_Exception.CONTENT_ENTRY,
							MagicXSign_Exception.DEBUG_ERROR);
		}
		MagicXSign_Exception.logMessage(tag, "getFileBin", MagicXSign_Exception.END_ENTRY,
				MagicXSign_Exception.DEBUG_TRACE);
		return resultData;
	}

	private DiskStore pkiConfig;
	private String basePath;
	private String fileBaseName;
}
