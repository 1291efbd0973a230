-- The tables Persistencia_2 reads and writes, with the columns in the order its INSERT statements give.
CREATE TABLE Argumento (Nodo INTEGER, NumeroArgumento INTEGER, Variable INTEGER);
CREATE TABLE Campo (Variable INTEGER, Campo INTEGER);
CREATE TABLE Clase (Id INTEGER PRIMARY KEY, Nombre TEXT);
CREATE TABLE Directorio (Id INTEGER PRIMARY KEY, Nombre TEXT);
CREATE TABLE Hijo (NumeroNodoPadre INTEGER, NumeroNodoHijo INTEGER);
CREATE TABLE Nodo (NumeroNodo INTEGER PRIMARY KEY, Clase INTEGER, LineaEnClase INTEGER, NombreMetodo TEXT,
	ClaseDeclarador INTEGER, Signatura TEXT, ObjetoLlamador INTEGER, ValorRetorno INTEGER, LineasCodigo TEXT,
	Directorio INTEGER, NumeroNodosSubArbol INTEGER, NumeroNodosSubArbolSinDepurar INTEGER, Estado INTEGER,
	Depurado BOOLEAN, Padre INTEGER, NumeroHijos INTEGER, Profundidad INTEGER, NumeroRules INTEGER,
	NumeroRulesSinDepurar INTEGER, Regla INTEGER);
CREATE TABLE Regla (Id INTEGER PRIMARY KEY, Signatura TEXT, RespuestasCorrectas INTEGER, RespuestasIncorrectas INTEGER);
CREATE TABLE SubRegla (Nodo INTEGER, Regla INTEGER, Depurado BOOLEAN);
CREATE TABLE Variable (Id INTEGER PRIMARY KEY, Nombre TEXT, Tipo TEXT, Valor TEXT, Modificada BOOLEAN,
	Primitiva BOOLEAN, "Array" BOOLEAN, ValorAnterior INTEGER);
