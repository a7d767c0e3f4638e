/*
 * Holds the state shared by every draw and turns the model matrix into shader uniforms. Callers
 * select a program with useShader, shape the model matrix with the transform methods or
 * applyTransform, and then call drawMesh. updateMatrices combines the camera's view and projection
 * matrices with the model matrix as they stand at that moment. useShader must come first, because
 * updateMatrices and drawMesh send to the current program. project runs the same chain on a single
 * point for use on the CPU.
 */
package valrarix._engine30;

/**
 * What drawing needs: the mesh, texture and shader managers, the light, the current camera, the
 * current shader program and the model matrix.
 *
 * The model matrix follows Matrix's rule: rotate and scale act in the object's own space,
 * translate in the parent's, setRotation and loadIdentity replace it. updateMatrices (and
 * drawMesh, which calls it) sends projection·view·model, view·model and the normal matrix to the
 * current program, reading the camera's matrices at that moment.
 */
public class RenderContext {
    public final MeshManager meshes = new MeshManager();
    public final TextureManager textures = new TextureManager();
    public final ShaderManager shaders = new ShaderManager();

    private final Light light = new Light();
    private Camera camera = new Camera(1);
    /**
     * Null until useShader is called; updateMatrices and drawMesh need it set.
     */
    private AttribBinder currentShader = null;
    private final Matrix model = new Matrix();
    /**
     * Scratch results of updateMatrices, reused on every call so that no matrix is allocated per
     * draw.
     */
    private final Matrix modelView = new Matrix();
    private final Matrix modelViewProjection = new Matrix();
    /**
     * The 3x3 normal matrix taken from model-view, 9 floats.
     */
    private final float[] normalMatrix = new float[9];

    public RenderContext() {
    }

    /**
     * Makes binder's program current; uniforms set afterwards go to it.
     */
    public void useShader(AttribBinder binder) {
        currentShader = binder;
        GL20.gl.glUseProgram(binder.program);
    }

    public void loadIdentity() {
        model.setIdentity();
    }

    public void setRotation(float angle, float x, float y, float z) {
        model.setRotation(angle, x, y, z);
    }

    public void rotate(float angle, float x, float y, float z) {
        model.rotate(angle, x, y, z);
    }

    public void scale(float x, float y, float z) {
        model.scale(x, y, z);
    }

    public void translate(float x, float y, float z) {
        model.translate(x, y, z);
    }

    /**
     * The model matrix becomes a copy of transform.
     */
    public void applyTransform(Matrix transform) {
        model.set(transform);
    }

    /**
     * Sends the matrices for the current camera and model matrix to the current program.
     */
    public void updateMatrices() {
        // View times model comes first, then projection times that, giving projection·view·model;
        // the normal matrix is taken from model-view, so the projection is not part of it.
        Matrix.multiply(modelView, camera.getViewMatrix(), model);
        Matrix.multiply(modelViewProjection, camera.getProjectionMatrix(), modelView);
        modelView.getNormalMatrix(normalMatrix);
        currentShader.setMatrices(modelViewProjection.m, modelView.m, normalMatrix);
    }

    /**
     * Draws frame 0 of mesh with the current program and matrices.
     */
    public void drawMesh(Mesh mesh) {
        updateMatrices();
        // mesh.draw with only the binder binds frame 0 with no blend.
        mesh.draw(currentShader);
    }

    /**
     * Keeps a reference, so later changes to the camera's matrices still count, and resets the
     * model matrix.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        model.setIdentity();
    }

    public Camera getCamera() {
        return camera;
    }

    public Matrix getViewMatrix() {
        return camera.getViewMatrix();
    }

    public Light getLight() {
        return light;
    }

    /**
     * out = projection·view·model·in with the current model matrix, before the divide by w (clip
     * space). out may be in.
     */
    public void project(Quaternion in, Quaternion out) {
        // Applying model, then view, then projection gives the same point as the product
        // projection·view·model.
        Matrix.transform(out, in, model);
        Matrix.transform(out, out, camera.getViewMatrix());
        Matrix.transform(out, out, camera.getProjectionMatrix());
    }
}
