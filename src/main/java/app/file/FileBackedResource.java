/*
 * Holds a File as a Glide resource, adding nothing to SimpleResource.
 */
package app.file;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileBackedResource extends SimpleResource<File> {
    public FileBackedResource(File object) {
        super(object);
    }
}
