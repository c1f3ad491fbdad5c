/*
 * Holds a filter formula as an OR over groups, where each group is a SimpleFilterOrGroup of
 * SimpleFilterLine conditions. The ReadOnlyArray constructor reads an outer array of groups whose
 * inner arrays hold one record per line, keyed fieldID, operType, value, rightType, fieldname and
 * show. getGroupArray writes that same shape back after pulling edits from each line's component.
 * buildShowArrays collects the field ids, names and values of lines with show 1 into three
 * parallel arrays, and fillShowValues writes values back into those lines in the same order. The
 * no-argument constructor leaves the show arrays null, so buildShowArrays must run before the
 * getShow methods.
 */
package qline.filtersarranger.filter;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.HashSet;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class SimpleFilterFormula
{
  /**
   * Elements are SimpleFilterOrGroup objects, and the formula matches a record when any one of
   * them matches.
   */
  private Array orGroups;

  // for show filter
  private Array fieldids;
  /**
   * names and values run parallel to fieldids, so index k of all three arrays describes the same
   * shown line.
   */
  private Array names;
  private Array values;

  public SimpleFilterFormula()
  {
    this.orGroups = new Array();
  }

  /**
   * Each inner array becomes one group, with its records converted in order into lines. The show
   * arrays start empty here and are not filled from the input.
   */
  public SimpleFilterFormula( ReadOnlyArray roa )
  {
    this.fieldids = new Array();
    this.names = new Array();
    this.values = new Array();

    this.orGroups = new Array();

    for( int i = 0 ; i < roa.getSize() ; i++ )
    {
      ReadOnlyArray and = roa.getArray( i );
      SimpleFilterOrGroup group = new SimpleFilterOrGroup();

      for( int j = 0 ; j < and.getSize() ; j++ )
      {
        ReadOnlyRecord prop = and.getRecord( j );
        group.addSimpleFilterLine( prop.getString( "fieldID" ), 
                                   prop.getInt( "operType" ), prop.get( "value" ),
                                   prop.getInt( "rightType" ), prop.getString( "fieldname" ), 
                                   prop.getInt( "show" ) );
      }

      this.orGroups.add( group );
    }
  }

  public int newOrGroup()
  {
    return orGroups.add( new SimpleFilterOrGroup() );
  }

  public SimpleFilterOrGroup getOrGroup( int i )
  {
    return (SimpleFilterOrGroup) orGroups.get( i );
  }

  public SimpleFilterOrGroup removeOrGroup( int i )
  {
    return (SimpleFilterOrGroup) orGroups.remove( i );
  }

  public SimpleFilterOrGroup removeOrGroup( SimpleFilterOrGroup sfog )
  {
    return (SimpleFilterOrGroup) orGroups.remove( orGroups.find( sfog ) );
  }

  public int getOrCount()
  {
    return orGroups.getSize();
  }

  /**
   * Stops at the first group that matches, so later groups are not evaluated. With no groups the
   * result is false. For example, if group 0 fails and group 1 matches, group 2 is never checked.
   */
  public boolean isFiltered( FinalRecord r, TabFieldsManager tfMgr, String tableName )
  {
    boolean orOk = false;
    int i = 0;
    while( !orOk && i < getOrCount() )
    {
      orOk = getOrGroup( i ).isFiltered( r, tfMgr, tableName );
      i++;
    }

    return orOk;
  }

  // // resource conversions
  public ReadOnlyArray getGroupArray()
  {
    // Outer array of groups, each holding an inner array of line records, so that the result can
    // be fed back into the ReadOnlyArray constructor.
    Array or = new Array();

    for( int i = 0 ; i < getOrCount() ; i++ )
    {
      Array and = new Array();
      SimpleFilterOrGroup group = getOrGroup( i );

      for( int j = 0 ; j < group.getLineCount() ; j++ )
      {
        Record prop = new Record();
        SimpleFilterLine line = group.getSimpleFilterLine( j );
        // Pulls values currently shown in the line's editing row into the line, so the export
        // reflects unsaved on-screen edits.
        line.loadFromComp();

        prop.put( "fieldID", line.getFieldId() );
        prop.put( "operType", line.getOperType() );
        prop.put( "value", line.getValue() );
        prop.put( "rightType", line.getRightType() );
        String s = line.getName();
        // A null name is stored as an empty string.
        prop.put( "fieldname", s == null ? "" : s );
        prop.put( "show", line.getShow() );

        and.add( prop );
      }

      or.add( and );
    }

    return or.makeFinal();
  }

  /**
   * The arrays are recreated on each call, so repeated calls do not accumulate entries.
   */
  public void buildShowArrays()
  {
    fieldids = new Array();
    names = new Array();
    values = new Array();

    for( int i = 0 ; i < getOrCount() ; i++ )
    {
      SimpleFilterOrGroup group = getOrGroup( i );

      for( int j = 0 ; j < group.getLineCount() ; j++ )
      {
        SimpleFilterLine line = group.getSimpleFilterLine( j );
        line.loadFromComp();

        if ( line.getShow() == 1 )
        {
          this.fieldids.add( line.getFieldId() );
          this.names.add( line.getName() );
          this.values.add( line.getValue() );
        }
      }
    }
  }

  /**
   * Entries of v are matched by position to lines with show 1, taken group by group and line by
   * line, which is the order buildShowArrays uses. If v has 2 entries and there are 3 shown lines,
   * the third line keeps its value. Extra entries in v are ignored.
   */
  public void fillShowValues( ReadOnlyArray v )
  {
    int nr = 0;

    for( int i = 0 ; i < getOrCount() ; i++ )
    {
      SimpleFilterOrGroup group = getOrGroup( i );

      for( int j = 0 ; j < group.getLineCount() ; j++ )
      {
        SimpleFilterLine line = group.getSimpleFilterLine( j );

        if ( line.getShow() == 1 )
        {
          if ( nr > v.getSize() - 1 )
            return;

          // For a line with an editing component, the value goes through the component rather than
          // straight into the field.
          line.setValue( v.get( nr ) );
          nr++;
        }
      }
    }
  }

  // ready array with field ids for which fiters should be shown in filter dialog
  public ReadOnlyArray getShowFieldIDs()
  {
    return this.fieldids.makeFinal();
  }

  // ready array with names of fiters which should be shown in filter dialog
  public ReadOnlyArray getShowNames()
  {
    return this.names.makeFinal();
  }

  // ready array with values of fiters which should be shown in filter dialog
  public ReadOnlyArray getShowValues()
  {
    return this.values.makeFinal();
  }
  
  /**
   * Adds the field id of every line in every group to the caller's set.
   */
  public void getUsedFields( HashSet fields )
  {
    for ( int i = 0 ; i < getOrCount() ; i++ )
      getOrGroup( i ).getUsedFields( fields );
  }

  /**
   * Result uses field names as keys with null values, merged over all groups.
   */
  public ReadOnlyRecord getAllFields()
  {
    Record rec = new Record();
    for ( int i = 0 ; i < orGroups.getSize() ; i++ )
    {
      ReadOnlyRecord r = getOrGroup( i ).getAllFields();
      ReadOnlyArray arr = r.getFields();
      for ( int j = 0 ; j < arr.getSize() ; j++ )
        rec.put( arr.getString( j ), null );
    }
    return rec;
  }

}
