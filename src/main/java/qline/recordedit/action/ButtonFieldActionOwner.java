package qline.recordedit.action;

/**
 * Marker interface.
 */
public interface ButtonFieldActionOwner
{
}
