package melvotra.util;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Interface for accessing collections of objects that have been modified.
 */
public interface IEventRecord<ObjT>
{
    /**
     * Returns a filtered view of this record.
     * 
     * @param f    filter to use
     * 
     * @return  filtered view
     */
    public IEventRecord<ObjT> filter(Predicate<? super ObjT> f);
    
    /**
     * Gets if the record indicates any modifications.
     * 
     * @return     true if any modifications are present, false otherwise
     */
    public boolean isModified();
    
    /**
     * Gets if any objects were added.
     * 
     * @return     true if any objects were added
     */
    public boolean hasAddedObjs();
    
    /**
     * Gets the objects that were added.
     * 
     * @return     set of objects
     */
    public Set<ObjT> getAddedObjs();
    
    /**
     * Gets if any objects were removed.
     * 
     * @return     true if any objects were removed
     */
    public boolean hasRemovedObjs();
    
    /**
     * Gets the objects that were removed.
     * 
     * @return     set of objects
     */
    public Set<ObjT> getRemovedObjs();
    
    /**
     * Gets if any objects were changed.
     * 
     * @return     true if any objects were changed
     */
    public boolean hasChangedObjs();
    
    /**
     * Gets the changes recorded.
     * 
     * @return     set of changes
     */
    public Set<Object> getChanges();
    
    /**
     * Gets the changes recorded.
     * 
     * @param chng   property to get changes for
     * @param into   returned set of changes
     */
    public void getChanges(Object chng, Collection<Object> into);
    
    /**
     * Gets if any objects were changed.
     * 
     * @param change     change to test for
     * @return           true if any objects were changed
     */
    public boolean hasChangedObjs(Object... change);
    
    /**
     * Gets if any objects were changed.
     * 
     * @param change     change to test for
     * @return           true if any objects were changed
     */
    public boolean hasChangedObjs(Predicate<Object> change);
    
    /**
     * Gets if all the changes are contained in a given set.
     * 
     * @param change     changes to test for
     * @return           true if all changes are in the given set
     */
    public boolean areChangesExclusiveTo(Object... change);
    
    /**
     * Gets if all the changes are contained in a set matching the given predicate.
     * 
     * @param change     changes to test for
     * @return           true if all changes match the predicate
     */
    public boolean areChangesExclusiveTo(Predicate<Object> change);
    
    /**
     * Gets the objects that were changed.
     * 
     * @param change    change to return objects for
     *        
     * @return     set of objects
     */
    public Set<ObjT> getChangedObjs(Object... change);
    
    /**
     * Gets the objects that were changed, excluding certain types of changes.
     * 
     * @param changes   changes types to omit
     *        
     * @return     set of objects
     */
    public Set<ObjT> getChangedNotOfType(Object... changes);
    
    /**
     * Gets the objects that were changed.
     * 
     * @param match     returned objects must modify a change per this predicate
     *        
     * @return     set of objects
     */
    public Set<ObjT> getChangedObjs(Predicate<Object> match);
    
    /**
     * Gets if something was changed.
     * 
     * @param change     change to test for
     * @return           true if changed
     */
    public boolean isChanged(Object change);
    
    /**
     * Gets if this record contains a certain change.
     * 
     * @param change   change to test for
     * @return         true if present, false otherwise
     */
    public boolean containsChange(Object change);
    
    /**
     * Gets if all these events are adds.
     * 
     * @return       if all events are adds
     */
    public boolean areAddsOnly();
    
    /**
     * Gets if all these events are removes.
     * 
     * @return       if all events are removes
     */
    public boolean areRemovesOnly();
    
    /**
     * Gets if all these events are changes.
     * 
     * @return       if all events are changes
     */
    public boolean areChangesOnly();
}
