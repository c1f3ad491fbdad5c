/*
 * Removes one filter line from its OR group and its grid, then re-places the remaining lines in
 * rows 0 to n-1 so that no empty row is left.
 */
package qline.filtersarranger.filter;

import qline.win.layout.GridPanel;

public class SimpleFilterLineAction
{
  private GridPanel grid;

  private SimpleFilterOrGroup sfog;

  private SimpleFilterLine sfl;

  public SimpleFilterLineAction( GridPanel grid, SimpleFilterOrGroup sfog,
      SimpleFilterLine sfl )
  {
    this.grid = grid;
    this.sfog = sfog;
    this.sfl = sfl;
  }
  
  public void doRemoveLine()
  {
    // A group always keeps at least one line, so removing the last line does nothing.
    if ( sfog.getLineCount() == 1 ) return;
    sfog.removeSimpleFilterLine( this.sfl );
    this.sfl.removeFromGrid( grid );
    for ( int i = 0 ; i < sfog.getLineCount() ; i++ )
    {
      SimpleFilterLine sfl = sfog.getSimpleFilterLine( i );
      sfl.updateConstrains( grid, i );
    }
  }

}
