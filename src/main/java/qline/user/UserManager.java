/*
 * Provides the action bar and handlers for managing the selected tree node. The bar is built from
 * the node selected at that moment: groups get add-user, add-group, edit-group and delete buttons,
 * users get edit, password and delete buttons. Each handler opens its own window over w, except
 * the delete handler, which asks for confirmation and removes the node through the users engine.
 * The selection parameter and w come from the base class.
 */
package qline.user;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.browser.ToolBar;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.QImage;
import qline.win.layout.SerialPanel;

public class UserManager extends Manager
{
    public UserManager(Param selected, Window w)
    {
        super(selected, w);
    }
    
    @Override
    public Component getButtonsManager()
    {
    
      // Groups and users share only the _usun handler; the other buttons depend on isFolder at
      // build time.
      ToolBar t=new ToolBar();
      UserInfo ui = (UserInfo) selected.get();
      if (ui.isFolder())
        { 
          t.addButton(new Action(new MethodProc(this, "_dodajuzytk"), true, Application.app.translate("QLINE","Dodanie u\u017cytkownika")),
                            "icon/facePlus.gif");
          t.addButton(new Action(new MethodProc(this, "_dodajgrupe"), true, Application.app.translate("QLINE","Dodanie grupy")),
                            "icon/grupaPlus.gif");
          t.addButton(new Action(new MethodProc(this, "_edytujgrupe"), true, Application.app.translate("QLINE","Edycja grupy")),
                            "icon/grupaEdycja.gif");
          t.addButton(new Action(new MethodProc(this, "_usun"), true, Application.app.translate("QLINE","Usuni\u0119cie grupy")),
                            "icon/grupaMinus.gif");
        } else  {
          t.addButton(new Action(new MethodProc(this, "_zmiendane"), true, Application.app.translate("QLINE","Edycja u\u017cytkownika")),
                            "icon/dowod.gif");
          t.addButton(new Action(new MethodProc(this, "_zmienhaslo"), true, Application.app.translate("QLINE","Zmiana has\u0142a")),
                            "icon/dowod.gif");
          t.addButton(new Action(new MethodProc(this, "_usun"), true, Application.app.translate("QLINE","Usuni\u0119cie u\u017cytkownika")),
                            "icon/faceMinus.gif");
          
        }
      return t;
    }
    
    /**
     * Stacks a 30 by 30 icon above a button for the given action, with a 5-pixel gap.
     */
    public SerialPanel getButtonSerial(String iconname,Action a)
    {
      SerialPanel s=new SerialPanel(SerialPanel.VERT);
      QImage i=new QImage(iconname);
      s.add(i);
      i.setSize(new Dimension(30,30));
      s.setGap(new Dimension(5,0));
      s.add(new Button(a));
      return s;
    }

    public void _usun()
    {
        UserInfo ui = (UserInfo) selected.get();
        // A node whose login equals the super user's login is treated as the tree root and is
        // never deleted.
        if (ui.getLogin().equals(Application.app.getUsersEngine().getSuperUser().getLogin()))
        {
            Application.app.messageBox(Window.getModalParentFromWindow(w),
                    Application.app.translate("QLINE","UWAGA"),
                    Application.app.translate("QLINE","Nie mo\u017cna skasowa\u0107 korzenia drzewa u\u017cytkownik\u00f3w."),
                    MessageWindow.STYLE_OK);
            return;
        }
        String s = ui.getLogin();
        // The confirmation text names a group with a warning about its subtree, and a user with
        // first and last name.
        if (ui.isFolder())
        {
            s = s + Application.app.translate("QLINE"," oraz wszystkich jej u\u017cytkownik\u00f3w i podgrupy ?");
        } else
        {
            s = s + " (" + ui.getFirstName() + " " + ui.getLastName() + ")";
        }
        // The dialog defaults to NO, so closing it without a choice does not delete.
        MessageWindow mw = new MessageWindow(Application.app.translate("QLINE","UWAGA"),
                Application.app.translate("QLINE","Czy na pewno usun\u0105\u0107 ") + " " + s,
                MessageWindow.STYLE_YES_NO, MessageWindow.NO);
        mw.runCenter(w);
        // Only result MessageWindow.YES deletes. Any other answer leaves the tree as it is.
        if (mw.getResult() == MessageWindow.YES)
        {
            int prob = 3;
            boolean ok;
            // removeUser is retried while it fails, counting prob down from 3. A last call that
            // still fails counts as a transaction conflict, and the node stays in the tree.
            for (; !(ok = Application.app.getUsersEngine().removeUser(ui)) && prob > 0; prob--) {}
            if (!ok)
                Application.app.messageBox(Window.getModalParentFromWindow(w),
                        Application.app.translate("QLINE","UWAGA"),
                        Application.app.translate("QLINE","Nie powiod\u0142o si\u0119 skasowanie u\u017cytkownika (konflikt transakcji)."),
                        MessageWindow.STYLE_OK);
            else
                ui.getFather().removeChild(ui);      
        }
        // Past the root check, selection always moves to the father, whether the user answered NO
        // or the delete failed.
        selected.set(ui.getFather());
    }

    public void _dodajuzytk()
    {
        // Differs from _dodajgrupe only in passing false as the second argument.
        AddNewUserWindow anu = new AddNewUserWindow(selected, false);
        anu.runCenter(w);
    }

    public void _edytujgrupe()
    {
        EditGroupWindow egw = new EditGroupWindow(selected);
        egw.runCenter(w);
    }

    public void _dodajgrupe()
    {
        AddNewUserWindow anu = new AddNewUserWindow(selected, true);
        anu.runCenter(w);
    }

    public void _zmienhaslo()
    {
        // Unlike the other handlers, this one passes the selected node itself rather than the
        // selection parameter.
        PasswordChangeWindow pcw = new PasswordChangeWindow((UserInfo) selected.get());
        pcw.runCenter(w);
    }

    public void _zmiendane()
    {
        EditUserWindow euw = new EditUserWindow(selected);
        euw.runCenter(w);
    }
}
