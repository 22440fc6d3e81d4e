package prilalio.common.model;

/**
 * Common base of the server models: the id and display name that every list entry carries.
 */
public class BaseModel {
    /**
     * Passenger parcels id and name itself, so a field added here is not parcelled automatically.
     */
    public String id;
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
