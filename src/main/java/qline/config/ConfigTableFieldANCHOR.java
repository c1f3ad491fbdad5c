package qline.config;

/** Configuration element declaring an anchor name
*/
public
class ConfigTableFieldANCHOR
    extends ConfigTableObject
{

    private String   name;

    /** read configuration from text file
     * @param leks tokenizer to read data from
     */
    public void
     readDefinition( Tokenizer leks ) {

        // The name is a single string token; getName returns null before this is read.
        name = leks.testString();
    } /* readDefinition */

    /** Returns name of anchor
     */
    public String
     getName() {
        return name;
    }

} /* class ConfigTableFieldANCHOR */
