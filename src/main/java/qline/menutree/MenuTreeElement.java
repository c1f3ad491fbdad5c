/*
 * Represents one node of a menu tree that an STreeElement-based tree view displays. Name, type and
 * help text are set before the properties manager configures the element, and the picture is
 * applied afterwards. configureFromTmp pushes the manager's temporary settings down the whole
 * subtree. A node with children reports a folder icon and returns no image of its own.
 */
package qline.menutree;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.qwindows.STreeElement;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.Win;
import qline.win.bricks.QImage;

/**
 * Single tree element (leaf or node)
 * 
 *
 */
public class MenuTreeElement extends STreeElement {

  /**
   * Picture path used by getImage; set from a non-empty constructor picture or through setPicture.
   */
  private String canvas;
  private String name = ""; // displayed in menu
  private String uniqName = ""; // tree-private element name
  private String defName = ""; // default menu item name
  private String type = ""; // action/folder/...
  private String pictureInQcon = ""; // qcon (config) picture path, different than canvas path
  private String helpText = "";
  private Color color = Win.WINDOW_TEXT_COLOR;
  private Font font = Win.DEFAULT_FONT;
  private Font actualFont = null;
  private  Array children = new Array();
  
  private MTElementsPropertiesManager manager;

  @Override
  public String getName()
  {
    return name;
  }

  public String getHelpText()
  {
    return helpText;
  }

  public MenuTreeElement(String uniqName, String name, String type, String picture, String helpText, MTElementsPropertiesManager manager)
  {
    this.manager = manager;
    this.name = name;
    this.type = type;
    this.helpText = helpText;
    this.uniqName = uniqName; // must be unique
    // Runs before pictureInQcon is set, so configuration cannot read the picture; a non-empty
    // picture then overrides any canvas set here.
    this.manager.configureMenuTreeElement(this); // from config data
    this.pictureInQcon = picture;
    if (picture != null && !picture.equals(""))
      canvas = picture;
  }

  public String getPictureInQcon()
  {
    // A null picture from the constructor is reported as an empty string.
    if (pictureInQcon == null)
      return "";
    return pictureInQcon;
  }

  /**
   * Depth-first, parent first: each node is configured by the manager before its children are.
   */
  public void configureFromTmp()
  {
    manager.configureTmpMenuTreeElement(this);
    for (int i=0; i<children.getSize(); i++)
    {
      ((MenuTreeElement)children.get(i)).configureFromTmp();
    }
  }

  @Override
  public ReadOnlyArray getChildren()
  {
    return children;
  }

  public String getType()
  {
    return type;
  }

  @Override
  public String getUniqName()
  {
    return uniqName;
  }

  public void setFont(Font font)
  {
    this.font = font;
    rebindActualFont();
  }

  private void rebindActualFont()
  {
    // TODO implementacja
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setPicture(String picture)
  {
    this.canvas = picture;
  }

  public String getPictureName()
  {
    return canvas;
  }

  @Override
  public QImage getImage()
  {
    // Nodes with at least one child return null here instead of building a QImage from canvas.
    if (isFolderIconDisplayed())
      return null; // TODO developed folder icon
    return new QImage(canvas);
  }

  public void setColor(Color color)
  {
    this.color = color;
  }
  
  @Override
  public Object getValue()
  {
	  // The element itself is the value, so selection Params holding it can be cast back to
	  // MenuTreeElement.
	  return this;
  }

  @Override
  public Color getColor()
  {
    return color;
  }

  @Override
  public Font getFont()
  {
    return font;
  }

  @Override
  public boolean isFolderIconDisplayed()
  {
    if (children.getSize() > 0)
      return true;
    else
      return false;
  }

  public void addChild(MenuTreeElement child)
  {
    children.add(child);
  }
}
