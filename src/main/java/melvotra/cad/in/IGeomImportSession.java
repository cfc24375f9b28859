package melvotra.cad.in;

/** An import session that builds the imported model as geometry (see GeomImportSession). */
public interface IGeomImportSession extends IImportSession {
}
