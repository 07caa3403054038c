/*
 * Job result output holding a file path and the result type string.
 */
package services.model.output;

public class JobResultOutput {

    public String filePath;

    public String resultType;

}
