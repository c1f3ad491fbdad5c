/*
 * Empty subclass of BasicButtonFieldActionParameters that adds no members.
 */
package qline.config;

import qline.recordedit.action.BasicButtonFieldActionParameters;

public class BasicButtonMethodFieldAction extends BasicButtonFieldActionParameters
{
}
