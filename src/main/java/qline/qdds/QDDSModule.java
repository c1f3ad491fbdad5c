/*
 * Holds the QDDS action name and its EXPORT and IMPORT command names as string constants.
 */
package qline.qdds;

public class QDDSModule
{
  public static final String QDDS_ACTION_NAME = "QDDS";
  public static final String EXPORT_CMD_NAME = "EXPORT";
  public static final String IMPORT_CMD_NAME = "IMPORT";
}
