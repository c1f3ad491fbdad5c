/*
 * Translated once, when the interface is initialized, so Application.app must exist before first
 * use.
 */
package qline.basics;

import qline.application.Application;

/**
 * This interface contains frequently used strings
 */
public interface CommonStrings
{
  String PLEASE_SELECT = Application.app.translate ("QLINE", "Proszę o wybór");
  String CANCELLED = Application.app.translate ("QLINE", "Operacja przerwana przez użytkownika");
}
